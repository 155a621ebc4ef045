package PribeNex;

import javax.microedition.lcdui.TextField;

/**
 * An input field of a forum page; its text is typed on the canvas through an InputMethod.
 */
final class FormTextField {
    String name;
    String label;
    String text = "";
    int maxSize;
    boolean password;
    boolean editing;
    // 1 edits in a TextBox, 0 on the canvas keys
    int editMode = 0;

    FormTextField(String name, String label, int maxSize, boolean password) {
        this.name = name;
        this.label = label;
        this.maxSize = maxSize;
        this.password = password;
    }

    /**
     * Every field that isn't a password is numeric, so InputMethod takes only digits for it.
     */
    int getConstraints() {
        return password ? TextField.PASSWORD : TextField.NUMERIC;
    }

    void setText(String text) {
        // Cuts the text to maxSize: with maxSize 4, "12345" is kept as "1234".
        this.text = text.length() > maxSize ? text.substring(0, maxSize) : text;
    }
}
