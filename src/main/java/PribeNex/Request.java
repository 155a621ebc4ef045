package PribeNex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A forum request, or a focusable element of a page. Types: 0 link or command, 1 input field,
 * 2 form submit that needs input, 7 back to the game.
 */
final class Request {
    int type = 0;
    int status = 0;
    Object element;
    short cmd;
    String url = "";
    String action = "";
    Hashtable params;
    Vector sessionKeys;
    boolean isLocation;
    // the input fields a submit sends, each under its name
    Vector fields;

    /**
     * Fills params with the listed session values and the texts of the form's fields.
     */
    void prepare() {
        // Adds to any params already there, and a missing session value goes as an empty string.
        // Calling it twice only overwrites the same keys. A field with a null name can't go in,
        // since Hashtable rejects null keys.
        if (params == null) {
            params = new Hashtable();
        }
        if (sessionKeys != null) {
            for (int i = 0; i < sessionKeys.size(); i++) {
                String key = (String) sessionKeys.elementAt(i);
                Object value = GlobalState.session.get(key);
                params.put(key, value == null ? "" : value);
            }
        }
        if (fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                FormTextField field = (FormTextField) fields.elementAt(i);
                params.put(field.name, field.text);
            }
        }
    }
}
