/*
 * Holds one password shown by Pass_renderer_same: the form it belongs to, the field name and its
 * value. The constructor sets only these three, so the category, colour and id fields stay null or
 * 0 unless assigned directly.
 */
package my_budget;

public class Pass_same {
    public String category;
    public String fieldData;
    public String field;
    public String formName;
    public int password_Color;
    public int id_password;
    public int id_categoria;

    public Pass_same(String formName, String field, String fieldData) {
        this.formName = formName;
        this.field = field;
        this.fieldData = fieldData;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setfield(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }

    public String getFieldData() {
        return fieldData;
    }

    public void setFieldData(String fieldData) {
        this.fieldData = fieldData;
    }
}
