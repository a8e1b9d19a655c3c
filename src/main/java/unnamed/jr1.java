package unnamed;

import java.lang.reflect.Type;

public class jr1 implements jp2 {

    public static final jr1 a = new jr1();

    public jr1() {
    }

    // reads a function name, optionally dotted, followed by its argument list
    @Override
    public Object b(hf0 parser, Type clazz, Object fieldName) {
        gr1 lexer = (gr1) parser.w();

        String funcName = lexer.G(parser.G());

        lexer.N();
        int token = lexer.g0();

        if (token == 25) {
            String functionName = lexer.G(parser.G());
            funcName += "." + functionName;

            lexer.N();
            token = lexer.g0();
        }

        lr1 function = new lr1(funcName);

        if (token != 10) {
            throw new dr1("illegal jsonp : " + lexer.b());
        }

        lexer.N();

        for (; ; ) {
            Object arg = parser.N();
            function.b(arg);
            token = lexer.g0();
            if (token != 16) {
                break;
            }
            lexer.N();
        }

        if (token != 11) {
            throw new dr1("illegal jsonp : " + lexer.b());
        }

        lexer.N();

        if (lexer.g0() == 24) {
            lexer.N();
        }


        return function;
    }

    @Override
    public int c() {
        return 0;
    }

}
