/*
 * Turns expression text into a tree of Expression nodes by recursive descent over a one-token
 * lookahead. next_token scans from text_pos and leaves the current token's kind in last_token, its
 * text in last_string and its start in token_pos. Each parse_ method reads that lookahead and
 * calls next_token once it has consumed the token. The constructors prime the lookahead and parse
 * immediately, so getResult only returns the stored tree. Precedence climbs from or, and, equality
 * and relational through additive, multiplicative and unary to selection and primaries.
 */
package renvenor.webfw.view.runtime.expression;

import java.util.Vector;

public class ExpressionParser {

    private String text_buffer;
    /**
     * text_pos is the scanning cursor; token_pos is where the current lookahead token starts, so
     * after parsing it marks the first unconsumed token.
     */
    private int token_pos, text_pos;
    /**
     * Holds either one of the negative constants below or, for a single punctuation character, its
     * character code ('+' is 43). Character codes are non-negative, so the two ranges never
     * collide.
     */
    private int last_token;
    private String last_string;
    private Expression result;
    // Token classes
    static final int EOT = -1;
    static final int IDENT = -2;
    static final int STRING = -3;
    static final int I_NUMBER = -4;
    static final int FP_NUMBER = -5;
    // Tokens
    static final int TRUE = -11;
    static final int FALSE = -12;
    static final int NULL = -13;
    // Tokens for 2 char operators
    static final int EQ = -21;
    static final int NEQ = -22;
    static final int GE = -23;
    static final int LE = -24;
    static final int OR = -25;
    static final int AND = -26;

    /**
     * Parses from pos and stops at the first token that cannot extend the expression, without
     * requiring the end of the text; lastToken and lastTokenPosition then show where it stopped.
     */
    public ExpressionParser(String text, int pos) throws ExpressionParserException {
        text_buffer = text;
        text_pos = pos;
        next_token();
        result = parse_expression();
    }

    public ExpressionParser(String text) throws ExpressionParserException {
        this(text, 0);
        // Requires the whole text to be one expression. For `a == b == c`, equality does not
        // chain, so parsing stops at the second `==` and this check throws `Invalid token: ==`.
        if (last_token != EOT) {
            throw new ExpressionParserException("Invalid token: " + last_string);
        }
    }

    /**
     * Reads one token starting at text_pos. At the end of the text it yields EOT with an empty
     * string, so repeated calls there change nothing.
     */
    private void next_token() throws ExpressionParserException {

        // Skip whitespace
        while (text_pos < text_buffer.length() && Character.isWhitespace(text_buffer.charAt(text_pos))) {
            text_pos++;
        }
        // Set after skipping whitespace, so it points at the token's first character.
        token_pos = text_pos;

        if (text_pos < text_buffer.length()) {
            char ch = text_buffer.charAt(text_pos++);
            // Identifier or keyword
            if (Character.isLetter(ch)) {
                // Identifiers start with a letter and continue with letters, digits or
                // underscores. Keywords match case-sensitively, so "True" stays an identifier. The
                // words not, or, and, lt and le produce the same tokens as `!`, `||`, `&&`, `<`
                // and `<=`.
                while (text_pos < text_buffer.length()
                        && (Character.isLetterOrDigit(ch = text_buffer.charAt(text_pos))
                        || ch == '_')) {
                    text_pos++;
                }
                last_token = IDENT;
                last_string = text_buffer.substring(token_pos, text_pos);
                // Check for keywords
                if (last_string.equals("true")) {
                    last_token = TRUE;
                } else if (last_string.equals("false")) {
                    last_token = FALSE;
                } else if (last_string.equals("null")) {
                    last_token = NULL;
                } else if (last_string.equals("not")) {
                    last_token = '!';
                } else if (last_string.equals("or")) {
                    last_token = OR;
                } else if (last_string.equals("and")) {
                    last_token = AND;
                } else if (last_string.equals("lt")) {
                    last_token = '<';
                } else if (last_string.equals("le")) {
                    last_token = LE;
                }
                // Numeric
            } else if (Character.isDigit(ch)) {
                while (text_pos < text_buffer.length()
                        && Character.isDigit(ch = text_buffer.charAt(text_pos))) {
                    text_pos++;
                }
                // One dot switches to FP_NUMBER even with no digits after it: "25" is I_NUMBER,
                // while "2.5" and "2." are FP_NUMBER. At the end of the text, ch still holds the
                // last digit, so this test fails.
                if (ch == '.') {
                    text_pos++;
                    while (text_pos < text_buffer.length()
                            && Character.isDigit(ch = text_buffer.charAt(text_pos))) {
                        text_pos++;
                    }
                    last_token = FP_NUMBER;
                } else {
                    last_token = I_NUMBER;
                }
                last_string = text_buffer.substring(token_pos, text_pos);
                // String literal
            } else if (ch == '\'' || ch == '"') {
                // Either quote opens a literal, which may contain the other quote unescaped. A
                // backslash before t, n or r gives tab, newline or carriage return; before any
                // other character it keeps that character, so `\'` and `\\` give a quote and a
                // backslash. last_string holds the unescaped content without delimiters.
                char delim = ch;
                StringBuffer strbuf = new StringBuffer();
                while (text_pos < text_buffer.length()
                        && (ch = text_buffer.charAt(text_pos)) != delim) {
                    text_pos++;
                    if (ch == '\\') {
                        // Check for escapes
                        if (text_pos == text_buffer.length()) {
                            throw new ExpressionParserException("String literal not ended");
                        }
                        switch (ch = text_buffer.charAt(text_pos++)) {
                            case 't':
                                strbuf.append('\t');
                                break;
                            case 'n':
                                strbuf.append('\n');
                                break;
                            case 'r':
                                strbuf.append('\r');
                                break;
                            default:
                                strbuf.append(ch);
                                break;
                        }
                    } else {
                        strbuf.append(ch);
                    }
                }
                // Running out of text before the closing delimiter is an error; otherwise the
                // delimiter is skipped.
                if (text_pos == text_buffer.length()) {
                    throw new ExpressionParserException("String literal not ended");
                }
                text_pos++;

                last_token = STRING;
                last_string = strbuf.toString();
            } else {
                // Puntuation or 2 chars operator
                last_token = ch;
                // Any other character is its own token. These cases merge a following character
                // into a two-character operator; a lone '|' or '&' stays a single-character
                // bitwise token. At the end of the text there is no following character.
                char next = text_pos < text_buffer.length() ? text_buffer.charAt(text_pos) : '\0';
                switch (ch) {
                    case '!':
                        if (next == '=') {
                            text_pos++;
                            last_token = NEQ;
                        }
                        break;
                    case '=':
                        if (next == '=') {
                            text_pos++;
                            last_token = EQ;
                        }
                        break;
                    case '>':
                        if (next == '=') {
                            text_pos++;
                            last_token = GE;
                        }
                        break;
                    case '<':
                        if (next == '=') {
                            text_pos++;
                            last_token = LE;
                        }
                        break;
                    case '|':
                        if (next == '|') {
                            text_pos++;
                            last_token = OR;
                        }
                        break;
                    case '&':
                        if (next == '&') {
                            text_pos++;
                            last_token = AND;
                        }
                        break;
                }
                // One or two characters of source, used in error messages.
                last_string = text_buffer.substring(token_pos, text_pos);
            }
        } else {
            last_token = EOT;
            last_string = "";
        }
    }

    // Query methods
    public Expression getResult() {
        return result;
    }

    /**
     * The lookahead left after parsing; EOT means all the text was consumed.
     */
    public int lastToken() {
        return last_token;
    }

    /**
     * Offset of the first character of that lookahead token.
     */
    public int lastTokenPosition() {
        return token_pos;
    }
    //
    // Parser methods
    //

    private Expression parse_expression() throws ExpressionParserException {
        // Lowest precedence: `or` and `||` chain left-associatively, so `a or b or c` builds
        // Or(Or(a,b),c).
        Expression result = parse_and_expr();
        while (last_token == OR) {
            next_token();
            result = new OrExpression(result, parse_and_expr());
        }
        return result;
    }

    /**
     * `and` binds tighter than `or`, so `a or b and c` becomes Or(a, And(b,c)).
     */
    private Expression parse_and_expr() throws ExpressionParserException {
        Expression result = parse_eq_expr();
        while (last_token == AND) {
            next_token();
            result = new AndExpression(result, parse_eq_expr());
        }
        return result;
    }

    /**
     * Allows at most one `==` or `!=` per level, so equality does not chain; comparing two
     * comparisons needs parentheses.
     */
    private Expression parse_eq_expr() throws ExpressionParserException {
        Expression result = parse_rel_expr();
        if (last_token == EQ || last_token == NEQ) {
            boolean equals = (last_token == EQ);
            next_token();
            result = new EqualityExpression(equals, result, parse_rel_expr());
        }
        return result;
    }

    /**
     * Also a single operator per level; the lexer has already turned lt into `<` and le into LE.
     */
    private Expression parse_rel_expr() throws ExpressionParserException {
        Expression result = parse_add_expr();
        if (last_token == '<' || last_token == '>'
                || last_token == LE || last_token == GE) {
            int op = last_token;
            next_token();
            result = new RelationalExpression(op, result, parse_add_expr());
        }
        return result;
    }

    /**
     * `|` shares the additive level and everything is left-associative, so `10 - 3 - 2` is
     * (10-3)-2 = 5 and `a + b | c` is ((a+b)|c).
     */
    private Expression parse_add_expr() throws ExpressionParserException {
        Expression result = parse_mult_expr();
        while (last_token == '+' || last_token == '-' || last_token == '|') {
            int op = last_token;
            next_token();
            result = new BinaryExpression(op, result, parse_mult_expr());
        }
        return result;
    }

    /**
     * `&` shares the multiplicative level, so `a | b & c` parses as a | (b & c).
     */
    private Expression parse_mult_expr() throws ExpressionParserException {
        Expression result = parse_un_expr();
        while (last_token == '*' || last_token == '/'
                || last_token == '%' || last_token == '&') {
            int op = last_token;
            next_token();
            result = new BinaryExpression(op, result, parse_un_expr());
        }
        return result;
    }

    /**
     * Prefix `!` (or not) and `-` recurse, so `--x` nests two negations and `-a.b` negates the
     * whole selection a.b. A literal -2147483648 still fails, because the digits are parsed as a
     * positive int before negation.
     */
    private Expression parse_un_expr() throws ExpressionParserException {
        Expression result = null;
        if (last_token == '!') {
            next_token();
            result = parse_un_expr();
            result = new NotExpression(result);
        } else if (last_token == '-') {
            next_token();
            result = parse_un_expr();
            result = new OposedExpression(result);
        } else {
            result = parse_sel_expr();
        }
        return result;
    }

    /**
     * Applies any number of `.name` suffixes left to right, so `a.b.c()` is
     * Method(Property(a,b),c). A name followed by `(` is a method call; otherwise it is a property
     * read. The name must be an IDENT, so keywords such as true or and after a dot throw.
     */
    private Expression parse_sel_expr() throws ExpressionParserException {
        Expression result = parse_prim_expr();
        while (last_token == '.') {
            next_token();
            // Function or property?
            if (last_token != IDENT) {
                throw new ExpressionParserException("Invalid token: " + last_string);
            }
            String selector = last_string;
            next_token();
            if (last_token == '(') {
                next_token();
                // Empty argument list
                if (last_token == ')') {
                    next_token();
                    result = new MethodExpression(result, selector, null); // No arguments
                } else {
                    Vector<Expression> args = new Vector<Expression>();
                    // Each argument is a full expression, ended by a comma or the closing
                    // parenthesis.
                    args.add(parse_expression());
                    while (last_token == ',') {
                        next_token();
                        args.add(parse_expression());
                    }
                    if (last_token != ')') {
                        throw new ExpressionParserException("Invalid token: " + last_string);
                    }
                    next_token();
                    result = new MethodExpression(result, selector, args);
                }
            } else {
                result = new PropertyExpression(result, selector);
            }
        }
        return result;
    }

    private Expression parse_prim_expr() throws ExpressionParserException {
        // Chooses the node from the current lookahead kind.
        Expression result = null;
        // Literal string
        if (last_token == STRING) {
            result = new StringExpression(last_string);
            next_token();
            // Subexpression
        } else if (last_token == '(') {
            next_token();
            result = parse_expression();
            if (last_token != ')') {
                throw new ExpressionParserException("Invalid token: " + last_string);
            }
            next_token();
            // Collection
        } else if (last_token == '[') {
            next_token();
            // Preventing build of an empty collection
            if (last_token == ']') {
                next_token();
                // The empty literal `[]` is stored with a null element list, which
                // CollectionExpression evaluates to an empty Vector.
                result = new CollectionExpression(null);
            } else {
                Vector<Expression> elems = new Vector<Expression>();
                elems.add(parse_expression());
                while (last_token == ',') {
                    next_token();
                    elems.add(parse_expression());
                }
                if (last_token != ']') {
                    throw new ExpressionParserException("Invalid token: " + last_string);
                }
                next_token();
                result = new CollectionExpression(elems);
            }
            // Variable
        } else if (last_token == IDENT) {
            // Any identifier that is not a keyword becomes a variable lookup.
            result = new VariableExpression(last_string);
            next_token();
            // Numeric
        } else if (last_token == I_NUMBER) {
            // An integer literal past int range, e.g. 3000000000, is a parse error.
            try {
                result = new NumberExpression(new Integer(last_string));
            } catch (NumberFormatException e) {
                throw new ExpressionParserException("Invalid number: " + last_string, e);
            }
            next_token();
        } else if (last_token == FP_NUMBER) {
            // The lexer allows only digits and one dot here, so this always makes a Double; "2."
            // gives 2.0.
            result = new NumberExpression(new Double(last_string));
            next_token();
            // Boolean
        } else if (last_token == TRUE) {
            result = new BoolExpression(true);
            next_token();
        } else if (last_token == FALSE) {
            result = new BoolExpression(false);
            next_token();
        } else if (last_token == NULL) {
            result = new NullExpression();
            next_token();
        } else {
            // Also reached for empty text or text that ends too early; at EOT, last_string is
            // empty.
            throw new ExpressionParserException("Invalid token: " + last_string);
        }
        return result;
    }
}
