package torrarel.gastos.utils;

/**
 * A key with its text, e.g. a card's id and name for a spinner.
 */
public class IntStringObj {
    int key;
    String value;

    public IntStringObj(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
