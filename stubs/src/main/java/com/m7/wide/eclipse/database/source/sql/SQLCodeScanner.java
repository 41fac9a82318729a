package com.m7.wide.eclipse.database.source.sql;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Stand-in for the host IDE's SQLCodeScanner: colors the context's keywords (any case), its other
 * words (names, e.g. entities), quoted strings and "--" comments.
 */
public class SQLCodeScanner extends RuleBasedScanner {
    public SQLCodeScanner(ISqlSourceContext context) {
        IToken keyword = new Token(new TextAttribute(new Color(0, 0, 128), null, SWT.BOLD));
        IToken string = new Token(new TextAttribute(new Color(0, 128, 0)));
        IToken comment = new Token(new TextAttribute(new Color(128, 128, 128)));
        IToken name = new Token(new TextAttribute(new Color(128, 0, 128)));
        WordRule words = new WordRule(new IWordDetector() {
            public boolean isWordStart(char c) { return Character.isJavaIdentifierStart(c); }
            public boolean isWordPart(char c) { return Character.isJavaIdentifierPart(c); }
        }, Token.UNDEFINED, true);
        if (context != null) {
            for (String w : context.getWords())
                words.addWord(w, name);
            for (String k : context.getKeywords())
                words.addWord(k, keyword);
        }
        setRules(new IRule[] {
            new EndOfLineRule("--", comment), new SingleLineRule("'", "'", string), words });
    }
}
