/*
 * Stand-in for the device's contacts provider (a device part, not rebuilt here): keeps the rows a
 * run inserts and answers the ContactsContract queries of the phone-book job from them. A host
 * registers it for ContactsContract.AUTHORITY.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {

    // rows by table path, e.g. "/contacts" or "/data/phones"
    private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

    // the columns a device answers: those of its contacts table, and those of its data rows
    private static final String[] CONTACT_COLUMNS = { "_id", "display_name", "has_phone_number" };
    private static final String[] DATA_COLUMNS = new String[17];

    static {
        DATA_COLUMNS[0] = "_id";
        DATA_COLUMNS[1] = "contact_id";
        for (int x = 1; x <= 15; x++) {
            DATA_COLUMNS[x + 1] = "data" + x;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(String path) {
        if (!tables.containsKey(path)) {
            tables.put(path, new ArrayList<ContentValues>());
        }
        return tables.get(path);
    }

    /**
     * Adds a row to the table of the URI: a contact under Contacts.CONTENT_URI (with its _id), its
     * phone, e-mail or postal rows under their data URIs (with their contact_id).
     *
     * @return the row's URI, the table's URI with the row's _id appended
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = table(uri.getPath());
        rows.add(new ContentValues(values));
        // Without a given _id the id is the table's size, e.g. 3 for the third row, and is never
        // stored in the row.
        String id = (values.containsKey(BaseColumns._ID) ? values.getAsString(BaseColumns._ID) : String.valueOf(rows.size()));
        return Uri.withAppendedPath(uri, id);
    }

    /**
     * A row's URI (table/_id) gives that row; a table's URI with the selection "column = ?" gives its
     * rows holding the selection argument in that column. The columns are all those of the table,
     * empty where a row holds no value.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        String column = null;
        String value = null;
        if (null != selection) {
            // Only "column = ?" selections work; projection and sortOrder are ignored, unlike the
            // device provider.
            column = selection.split(" ")[0];
            value = selectionArgs[0];
        } else if (!tables.containsKey(path)) {
            path = path.substring(0, path.lastIndexOf('/'));
            column = BaseColumns._ID;
            value = uri.getLastPathSegment();
        }
        List<ContentValues> rows = table(path);
        String[] columns = (path.startsWith("/data") ? DATA_COLUMNS : CONTACT_COLUMNS);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            if (null == column || value.equals(row.getAsString(column))) {
                List<Object> cells = new ArrayList<Object>();
                for (String name : columns) {
                    cells.add(row.get(name));
                }
                cursor.addRow(cells);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The contacts stand-in only adds rows");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The contacts stand-in only adds rows");
    }
}
