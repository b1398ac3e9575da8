package kd.bos.dataentity.entity;

/**
 * Stand-in for the host's translatable text, holding one text.
 */
public class LocaleString {

    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
