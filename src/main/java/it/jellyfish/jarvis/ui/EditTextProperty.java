/*
 * Holds display options for an EditText as a plain serializable value object. Every setter returns
 * this, so options can be chained in one expression. The three colors start at -1, the default
 * text starts at null, and the label type and label text stay null until they are set.
 */
package it.jellyfish.jarvis.ui;

import java.io.Serializable;

/**
 * This class is used to define the properties of an EditText.
 */
@SuppressWarnings("UnusedDeclaration")
public class EditTextProperty implements Serializable {
    /**
     * Fixed so the serialized form stays compatible across recompiles; changing it makes instances
     * serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 8631128258463130992L;
    /**
     * As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
     */
    private int primaryColor = -1;
    private int baseColor = -1;
    private int errorColor = -1;
    private boolean hideUnderline = false;
    /**
     * Starts as null rather than FloatingLabelType.none, so getLabelType returns null until
     * setLabelType is called.
     */
    private FloatingLabelType labelType;
    private String labelText;
    private String defaultText = null;

    /**
     * Java serializes enum constants by name, so renaming a constant breaks stored instances.
     */
    public enum FloatingLabelType{
        none,normal,highlight
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public EditTextProperty setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        return this;
    }

    public int getBaseColor() {
        return baseColor;
    }

    public EditTextProperty setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        return this;
    }

    public int getErrorColor() {
        return errorColor;
    }

    public EditTextProperty setErrorColor(int errorColor) {
        this.errorColor = errorColor;
        return this;
    }

    public FloatingLabelType getLabelType() {
        return labelType;
    }

    public EditTextProperty setLabelType(FloatingLabelType labelType) {
        this.labelType = labelType;
        return this;
    }

    public String getLabelText() {
        return labelText;
    }

    public EditTextProperty setLabelText(String labelText) {
        this.labelText = labelText;
        return this;
    }

    public boolean isHideUnderline() {
        return hideUnderline;
    }

    public EditTextProperty setHideUnderline(boolean hideUnderline) {
        this.hideUnderline = hideUnderline;
        return this;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public EditTextProperty setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        return this;
    }
}
