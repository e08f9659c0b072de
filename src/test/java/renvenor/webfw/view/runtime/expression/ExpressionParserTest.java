/*
 * Unit tests for ExpressionParser and the Expression trees it builds, evaluated against a
 * ViewContext in which each test puts its own variables. They cover operator precedence and
 * associativity, numeric kinds, string-based equality, null handling, string escapes, method and
 * property calls, list literals, parse errors and the printed source form. Names never put in the
 * context, such as 'missing', evaluate to null.
 */
package renvenor.webfw.view.runtime.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.processor.ViewReaderException;

class ExpressionParserTest {

    /**
     * JUnit creates a new instance for each test method, so variables put in the context by one
     * test do not leak into another.
     */
    private final ViewContext context = new ViewContext(null);

    private Object eval(String text) throws Exception {
        // The text is parsed first and then evaluated, so parse errors and evaluation errors come
        // from different steps.
        return new ExpressionParser(text).getResult().evaluate(context);
    }

    @Test
    void precedenceAndLeftAssociation() throws Exception {
        // Multiplication binds tighter than addition, giving 1 + 6 = 7 rather than 9.
        assertEquals(7, eval("1 + 2 * 3"));
        assertEquals(9, eval("(1 + 2) * 3"));
        // Left association gives (10 - 4) - 3 = 3, not 10 - (4 - 3) = 9. Likewise (8 / 4) / 2 = 1,
        // not 4.
        assertEquals(3, eval("10 - 4 - 3"));
        assertEquals(1, eval("8 / 4 / 2"));
        // & binds tighter than |: 1 & 3 = 1, then 6 | 1 = 7. Doing | first would give 7 & 3 = 3.
        assertEquals(7, eval("6 | 1 & 3"));
        assertEquals(true, eval("1 + 1 == 2 and 3 > 2 or false"));
    }

    @Test
    void arithmeticKeepsTheWidestKind() throws Exception {
        context.put("big", Long.valueOf(5));
        // Two ints give integer division, so 7 / 2 truncates to 3.
        assertEquals(3, eval("7 / 2"));
        assertEquals(1, eval("7 % 3"));
        assertEquals(3.5, eval("7 / 2.0"));
        // Long plus Integer gives a Long.
        assertEquals(Long.valueOf(6), eval("big + 1"));
        // Bitwise operators refuse a floating-point operand.
        assertThrows(IllegalStateException.class, () -> eval("1.5 & 1"));
    }

    @Test
    void relationalComparison() throws Exception {
        context.put("big", Long.valueOf(5));
        // An int and a double are compared by value.
        assertEquals(true, eval("2 < 2.5"));
        assertEquals(false, eval("2 > 2.5"));
        assertEquals(true, eval("big >= 5"));
        assertEquals(true, eval("3 lt 4"));
        assertEquals(true, eval("4 le 4"));
        assertEquals(false, eval("5 <= 4"));
    }

    @Test
    void equalityComparesStringForms() throws Exception {
        assertEquals(true, eval("1 == '1'"));
        // The string forms "1" and "1.0" differ, so the values are not equal.
        assertEquals(false, eval("1 == 1.0"));
        assertEquals(true, eval("'a' != 'b'"));
        // Two missing names are both null and count as equal, but null does not equal 0.
        assertEquals(true, eval("missing == other"));
        assertEquals(false, eval("missing == 0"));
    }

    @Test
    void nullLiteral() throws Exception {
        context.put("x", "z");
        assertNull(eval("null"));
        assertEquals(true, eval("missing == null"));
        assertEquals(false, eval("x == null"));
        // The printed source form has no spaces between operands and operator.
        assertEquals("x!=null", new ExpressionParser("x != null").getResult().toString());
    }

    @Test
    void negationKeepsTheOperandsKind() throws Exception {
        context.put("big", Long.valueOf(5));
        assertEquals(-4, eval("-4"));
        assertEquals(Long.valueOf(-5), eval("-big"));
        assertEquals(-2.5, eval("-2.5"));
        assertEquals(5, eval("2 - -3"));
        // The parenthesised group keeps its own parentheses inside the negation's.
        assertEquals("-((1+2))", new ExpressionParser("-(1 + 2)").getResult().toString());
    }

    @Test
    void nullOperandsGiveNull() throws Exception {
        // A null operand yields null instead of an error. not applied to null gives true, because
        // null counts as false.
        assertNull(eval("missing + 1"));
        assertNull(eval("missing < 1"));
        assertNull(eval("missing.length()"));
        assertEquals(true, eval("not missing"));
    }

    @Test
    void concatenationSkipsNullSides() throws Exception {
        context.put("x", Integer.valueOf(4));
        Expression a = new ExpressionParser("'a'").getResult();
        Expression x = new ExpressionParser("x").getResult();
        Expression none = new ExpressionParser("missing").getResult();
        assertEquals("a4", new ConcatExpression(a, x).evaluate(context));
        assertEquals("a", new ConcatExpression(none, a).evaluate(context));
        // When both sides are null, the result is an empty string rather than null.
        assertEquals("", new ConcatExpression(none, none).evaluate(context));
    }

    @Test
    void stringLiteralsAndEscapes() throws Exception {
        // The Java source "\\t" gives the parser a backslash followed by t, which it turns into a
        // tab.
        assertEquals("a\tb\nc", eval("'a\\tb\\nc'"));
        assertEquals("it's", eval("'it\\'s'"));
        // A double-quoted literal may hold single quotes without escapes.
        assertEquals("say 'hi'", eval("\"say 'hi'\""));
        assertEquals("back\\slash", eval("'back\\\\slash'"));
    }

    @Test
    void wordOperators() throws Exception {
        assertEquals(true, eval("true and not false"));
        assertEquals(false, eval("true and false"));
        assertEquals(true, eval("false or 1 == 1"));
        // ! binds tighter than &&, which binds tighter than ||, so this reads false || ((!false)
        // && true).
        assertEquals(true, eval("false || !false && true"));
    }

    @Test
    void methodsAndPropertiesThroughHelperInfo() throws Exception {
        context.put("s", "hello");
        assertEquals(5, eval("s.length()"));
        assertEquals("el", eval("s.substring(1, 3)"));
        assertEquals("HELLO", eval("s.toUpperCase().toString()"));
        // A name without parentheses is read as a property, not a method call.
        assertEquals(false, eval("s.empty"));
        EvalException undefined = assertThrows(EvalException.class, () -> eval("s.nothing()"));
        assertTrue(undefined.getMessage().startsWith("Undefined method 'nothing'"));
        assertThrows(EvalException.class, () -> eval("s.nothing"));
        // An exception thrown by the called method is kept as the cause of the EvalException.
        EvalException thrown = assertThrows(EvalException.class, () -> eval("s.substring(9)"));
        assertTrue(thrown.getCause() instanceof StringIndexOutOfBoundsException);
    }

    @Test
    void collectionLiterals() throws Exception {
        context.put("x", "z");
        // A missing element is kept in the Vector as null.
        assertEquals(new Vector<Object>(Arrays.asList(1, "a", "z", null)), eval("[1, 'a', x, missing]"));
        assertEquals(new Vector<Object>(), eval("[]"));
        assertEquals("[1,\"a\",x]", new ExpressionParser("[1, 'a', x]").getResult().toString());
        assertEquals("[]", new ExpressionParser("[]").getResult().toString());
    }

    @Test
    void parseErrors() {
        assertThrows(ViewReaderException.class, () -> new ExpressionParser("1 +"));
        assertThrows(ViewReaderException.class, () -> new ExpressionParser("1 <"));
        assertThrows(ViewReaderException.class, () -> new ExpressionParser("'abc"));
        assertThrows(ViewReaderException.class, () -> new ExpressionParser("'abc\\"));
        assertThrows(ViewReaderException.class, () -> new ExpressionParser("1 2"));
        assertThrows(ViewReaderException.class, () -> new ExpressionParser("(1 + 2"));
        // A keyword is not accepted as a member name after the dot.
        assertThrows(ViewReaderException.class, () -> new ExpressionParser("a.true"));
    }

    @Test
    void parseStopsAtTheFirstForeignToken() throws Exception {
        // The parser stops at '}' and reports its index from the start of the text: 'a'=0, ' '=1,
        // '+'=2, ' '=3, '1'=4, '}'=5.
        ExpressionParser parser = new ExpressionParser("a + 1} tail", 0);
        assertEquals('}', parser.lastToken());
        assertEquals(5, parser.lastTokenPosition());
        assertEquals("(a+1)", parser.getResult().toString());
    }

    @Test
    void evaluateBooleanCoercesAnyValue() {
        assertFalse(Expression.evaluateBoolean(null));
        assertTrue(Expression.evaluateBoolean(Boolean.TRUE));
        assertFalse(Expression.evaluateBoolean(Boolean.FALSE));
        assertFalse(Expression.evaluateBoolean(0));
        assertFalse(Expression.evaluateBoolean(0.0));
        // 0.5 is not zero, so it is true. "yes" is not "true", so it is false.
        assertTrue(Expression.evaluateBoolean(0.5));
        assertTrue(Expression.evaluateBoolean("TRUE"));
        assertFalse(Expression.evaluateBoolean("yes"));
        assertTrue(Expression.evaluateBoolean(new Object()));
    }

    @Test
    void xmlEscaping() {
        // Single quotes are left as they are; only &, <, > and double quotes are escaped.
        assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&lt;/a&gt; 'ok'",
                Expression.xml_escaped("<a href=\"x\">&</a> 'ok'"));
    }
}
