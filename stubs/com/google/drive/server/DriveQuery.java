// Part of the stand-in for the Google Drive v2 REST service (see DriveServer): the search query
// language of files.list (q), as far as the app writes it: clauses joined by "and", each one of
// title = '...', mimeType = '...', trashed = true|false, or '<id>' in parents. Strings take \' and
// \\ escapes.
package com.google.drive.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class DriveQuery {

    /** One clause: field, and the value it must have (for "in parents", the parent id). */
    private static final class Clause {
        final String field;
        final String value;

        Clause(String field, String value) {
            this.field = field;
            this.value = value;
        }
    }

    private final List<Clause> clauses = new ArrayList<Clause>();

    private final String text;
    private int pos;

    private DriveQuery(String text) {
        this.text = text;
    }

    /** Parses q; an empty or missing q matches every file. */
    static DriveQuery parse(String q) {
        DriveQuery query = new DriveQuery(q == null ? "" : q);
        query.parseAll();
        return query;
    }

    boolean matches(JsonObject file) {
        for (Clause clause : clauses) {
            if (!matches(clause, file)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(Clause clause, JsonObject file) {
        if (clause.field.equals("parents")) {
            for (JsonElement parent : file.getAsJsonArray("parents")) {
                if (parent.getAsJsonObject().get("id").getAsString().equals(clause.value)) {
                    return true;
                }
            }
            return false;
        }
        if (clause.field.equals("trashed")) {
            return file.getAsJsonObject("labels").get("trashed").getAsBoolean() == Boolean.parseBoolean(clause.value);
        }
        return file.has(clause.field) && file.get(clause.field).getAsString().equals(clause.value);
    }

    private void parseAll() {
        skipSpaces();
        while (pos < text.length()) {
            if (!clauses.isEmpty()) {
                expectWord("and");
            }
            clauses.add(parseClause());
            skipSpaces();
        }
    }

    private Clause parseClause() {
        skipSpaces();
        if (peek() == '\'') {
            String id = readString();
            expectWord("in");
            expectWord("parents");
            return new Clause("parents", id);
        }
        String field = readWord();
        skipSpaces();
        if (peek() != '=') {
            throw new IllegalArgumentException("Invalid query: expected = after " + field);
        }
        pos++;
        skipSpaces();
        if (field.equals("title") || field.equals("mimeType")) {
            return new Clause(field, readString());
        }
        if (field.equals("trashed")) {
            String value = readWord();
            if (!value.equals("true") && !value.equals("false")) {
                throw new IllegalArgumentException("Invalid query: trashed = " + value);
            }
            return new Clause(field, value);
        }
        throw new IllegalArgumentException("Invalid query: unknown field " + field);
    }

    private String readString() {
        skipSpaces();
        if (peek() != '\'') {
            throw new IllegalArgumentException("Invalid query: expected a quoted string at " + pos);
        }
        pos++;
        StringBuilder value = new StringBuilder();
        while (pos < text.length() && text.charAt(pos) != '\'') {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
            }
            value.append(c);
        }
        if (pos >= text.length()) {
            throw new IllegalArgumentException("Invalid query: unterminated string");
        }
        pos++;
        return value.toString();
    }

    private String readWord() {
        skipSpaces();
        int start = pos;
        while (pos < text.length() && Character.isLetterOrDigit(text.charAt(pos))) {
            pos++;
        }
        if (start == pos) {
            throw new IllegalArgumentException("Invalid query at " + pos);
        }
        return text.substring(start, pos);
    }

    private void expectWord(String word) {
        if (!readWord().equalsIgnoreCase(word)) {
            throw new IllegalArgumentException("Invalid query: expected " + word);
        }
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }
}
