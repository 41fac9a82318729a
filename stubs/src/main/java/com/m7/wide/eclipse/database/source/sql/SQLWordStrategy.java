package com.m7.wide.eclipse.database.source.sql;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.formatter.IFormattingStrategy;

/**
 * Stand-in for the host IDE's SQLWordStrategy: formats by writing SQL keywords outside quotes in
 * upper case (lengths, so positions, are kept).
 */
public class SQLWordStrategy implements IFormattingStrategy {
    private static final Set KEYWORDS = new HashSet(Arrays.asList(("select from where and or not in is null like "
        + "between order by group having as join inner left right outer on distinct count sum avg min max "
        + "asc desc insert into values update set delete exists all any some union").split(" ")));

    public void formatterStarts(String initialIndentation) {
    }

    public String format(String content, boolean isLineStart, String indentation, int[] positions) {
        StringBuilder sb = new StringBuilder(content);
        boolean quoted = false;
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && Character.isJavaIdentifierStart(c)) {
                int end = i;
                while (end < sb.length() && Character.isJavaIdentifierPart(sb.charAt(end)))
                    end++;
                String word = sb.substring(i, end);
                if (KEYWORDS.contains(word.toLowerCase()))
                    sb.replace(i, end, word.toUpperCase());
                i = end - 1;
            }
        }
        return sb.toString();
    }

    public void formatterStops() {
    }
}
