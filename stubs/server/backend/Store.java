package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shop's data, held in memory: named tables of JSON rows, loaded from the seed file
 * (classpath resource backend/seed.json). A seed text "{today}" or "{today-3}" at the start of a value
 * is replaced at load by that day's date (yyyy-MM-dd), so that the seed's "today" and "this month"
 * figures stay true on any day.
 */
public class Store {

    public static final String SEED = "backend/seed.json";
    private static final Pattern RELATIVE_DAY = Pattern.compile("^\\{today([+-]\\d+)?\\}(.*)$", Pattern.DOTALL);

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();

    /** A store holding the seed file's data. */
    public static Store fromSeed() {
        InputStream in = Store.class.getClassLoader().getResourceAsStream(SEED);
        if (in == null) {
            throw new IllegalStateException("seed not on the classpath: " + SEED);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            return new Store(seed);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
    }

    public Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            if (!table.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> rows = table(table.getKey());
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                rows.add(resolveDays(row).getAsJsonObject());
            }
        }
    }

    // ---- tables ----

    /** The live rows of a table (an empty table is made on first use). */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The row whose idField equals id, or null. */
    public synchronized JsonObject find(String table, String idField, long id) {
        for (JsonObject row : table(table)) {
            if (row.has(idField) && num(row, idField) == id) {
                return row;
            }
        }
        return null;
    }

    /** The rows whose field holds the given text (numbers compared as text). */
    public synchronized List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject row : table(table)) {
            if (same(row.get(field), value)) {
                result.add(row);
            }
        }
        return result;
    }

    /** Adds a row; gives it the next id in idField when it has none. */
    public synchronized JsonObject insert(String table, String idField, JsonObject row) {
        if (!row.has(idField) || row.get(idField).isJsonNull() || num(row, idField) == 0) {
            row.addProperty(idField, nextId(table, idField));
        }
        table(table).add(row);
        return row;
    }

    public synchronized boolean delete(String table, String idField, long id) {
        JsonObject row = find(table, idField, id);
        return row != null && table(table).remove(row);
    }

    public synchronized long nextId(String table, String idField) {
        long max = 0;
        for (JsonObject row : table(table)) {
            max = Math.max(max, num(row, idField));
        }
        return max + 1;
    }

    // ---- values ----

    public static long num(JsonObject row, String field) {
        JsonElement e = row.get(field);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsBigDecimal().longValue();
        } catch (NumberFormatException | UnsupportedOperationException ex) {
            return 0;
        }
    }

    public static double money(JsonObject row, String field) {
        JsonElement e = row.get(field);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsDouble();
        } catch (NumberFormatException | UnsupportedOperationException ex) {
            return 0;
        }
    }

    public static String text(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** An amount of money rounded to cents, as the app shows it. */
    public static JsonPrimitive cents(double value) {
        return new JsonPrimitive(new BigDecimal(value).setScale(2, RoundingMode.HALF_UP));
    }

    public static boolean same(JsonElement e, Object value) {
        if (e == null || e.isJsonNull()) {
            return value == null;
        }
        if (value == null) {
            return false;
        }
        String a = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        String b = String.valueOf(value);
        if (a.equals(b)) {
            return true;
        }
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /** A copy of a row (answers hand out copies, so that a caller can add fields to what it sends). */
    public static JsonObject copy(JsonObject row) {
        return row.deepCopy();
    }

    // ---- dates ----

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Today as yyyy-MM-dd. */
    public static String today() {
        return day(0);
    }

    /** This month as yyyy-MM. */
    public static String thisMonth() {
        return today().substring(0, 7);
    }

    /** The date offset days from today, as yyyy-MM-dd. */
    public static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Whether a date text ("yyyy-MM-dd ..." ) starts with the given day or month prefix. */
    public static boolean on(JsonObject row, String field, String prefix) {
        String value = text(row, field);
        return value != null && value.startsWith(prefix);
    }

    private static JsonElement resolveDays(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                out.add(m.getKey(), resolveDays(m.getValue()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(resolveDays(item));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DAY.matcher(e.getAsString());
            if (m.matches()) {
                int offset = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
                return new JsonPrimitive(day(offset) + m.group(2));
            }
        }
        return e;
    }
}
