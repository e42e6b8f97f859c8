/*
 * Parses one HttpExchange into a Request. The query string's name=value pairs go into the
 * parameter map first. The whole body is then read: a multipart/form-data body is split at its
 * boundary into text fields and files, and each file is written to the upload folder. Any other
 * body is kept as text, and it is also parsed as a form when its type is form-urlencoded or
 * absent.
 */
package com.dordazo.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request to the backend stand-in, parsed the way PHP fills $_GET, $_POST and $_FILES: the
 * query string, an application/x-www-form-urlencoded body, or a multipart/form-data body (fields
 * and files; each file is kept in the server's upload folder and served back at its url).
 */
public class Request {

    /** A file sent in a multipart request. */
    public static class Upload {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final File file;
        public final String url;

        Upload(String field, String fileName, String contentType, File file, String url) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.file = file;
            this.url = url;
        }
    }

    private static final AtomicInteger uploadCount = new AtomicInteger();
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    public final String method;
    public final String path;
    /**
     * Names are kept as sent. Unlike PHP, a name such as "classId[]" does not become an array
     * under "classId", and dots or spaces in names are not changed to underscores.
     */
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, List<Upload>> files = new LinkedHashMap<>();
    private String body = "";

    Request(String method, String path) {
        this.method = method;
        this.path = path;
    }

    static Request parse(HttpExchange exchange, File uploadDir) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        request.addForm(exchange.getRequestURI().getRawQuery());
        byte[] bytes = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            request.addMultipart(bytes, headerParam(contentType, "boundary"), uploadDir);
        } else {
            request.body = new String(bytes, charset(contentType));
            if (contentType == null || contentType.toLowerCase().contains("x-www-form-urlencoded")) {
                request.addForm(request.body);
            }
        }
        return request;
    }

    /** The first value of a parameter, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        // For a repeated name this returns the first value, while PHP keeps the last value when
        // the name has no brackets.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String param(String name, String fallback) {
        String value = param(name);
        return value == null ? fallback : value;
    }

    /** Every value of a parameter (e.g. "classId[]"), in the order sent. */
    public List<String> params(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    public Map<String, List<String>> params() {
        return params;
    }

    /** The files sent under one part name (e.g. "image[]"). */
    public List<Upload> files(String field) {
        List<Upload> list = files.get(field);
        return list == null ? Collections.<Upload>emptyList() : list;
    }

    public Map<String, List<Upload>> files() {
        return files;
    }

    /** The raw body when it is neither form nor multipart (e.g. JSON). */
    public String body() {
        return body;
    }

    private void add(String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<>();
            params.put(name, values);
        }
        values.add(value);
    }

    private void addForm(String form) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void addMultipart(byte[] bytes, String boundary, File uploadDir) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(bytes, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < bytes.length && bytes[start] == '-' && bytes[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(bytes, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(bytes, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(bytes, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            addPart(headers, bytes, contentStart, Math.max(contentStart, contentEnd), uploadDir);
            pos = next;
        }
    }

    private void addPart(String headers, byte[] bytes, int from, int to, File uploadDir) throws IOException {
        String disposition = null, type = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim().toLowerCase();
            if (key.equals("content-disposition")) disposition = line.substring(colon + 1).trim();
            if (key.equals("content-type")) type = line.substring(colon + 1).trim();
        }
        if (disposition == null) return;
        Matcher name = NAME.matcher(disposition);
        if (!name.find()) return;
        Matcher fileName = FILE_NAME.matcher(disposition);
        if (fileName.find()) {
            String original = fileName.group(1);
            String stored = uploadCount.incrementAndGet() + "_"
                    + new File(original).getName().replaceAll("[^A-Za-z0-9._-]", "_");
            File file = new File(uploadDir, stored);
            // PHP deletes an upload's temporary file when the request ends, but this written file
            // stays in the upload folder.
            Files.write(file.toPath(), Arrays.copyOfRange(bytes, from, to));
            List<Upload> list = files.get(name.group(1));
            if (list == null) {
                list = new ArrayList<>();
                files.put(name.group(1), list);
            }
            list.add(new Upload(name.group(1), original, type, file, BackendServer.UPLOAD_URL + stored));
        } else {
            add(name.group(1), new String(bytes, from, to - from, charset(type)));
        }
    }

    private static String headerParam(String header, String key) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static Charset charset(String contentType) {
        String name = contentType == null ? null : headerParam(contentType, "charset");
        return name == null ? StandardCharsets.UTF_8 : Charset.forName(name);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
