/*
 * Holds one labelled detail of a password entry: the field name, its value, a numeric type code, a
 * colour number and optional icon bytes. Pass_renderer_dettaglio reads the name, value and type
 * through the getters. The type picks how a row is drawn: 3 as a masked password, 6 with a web
 * icon, 8 as a date, 9 with an expiry line.
 */
package my_budget;

public class Pass_dettaglio {
    /**
     * Icon bytes, assigned through setIconSBlob.
     */
    public byte[] icona_blob;
    public String campo;
    public String dato_campo;
    public int password_Color;
    public int tipo_campo;

    public Pass_dettaglio(int password_Color, int tipo_campo, String campo, String dato_campo) {
        this.password_Color = password_Color;
        this.tipo_campo = tipo_campo;
        this.campo = campo;
        this.dato_campo = dato_campo;
        this.icona_blob = icona_blob;
    }
    public void setIconSBlob(byte[] icona_blob) {
        this.icona_blob = icona_blob;
    }
    public byte[] getIconBlob() {
        return icona_blob;
    }
    public void setPassword_Color(int password_Color) {
        this.password_Color = password_Color;
    }
    public int getPassword_Color() {
        return password_Color;
    }
    public void setField_type(int tipo_campo) {
        this.tipo_campo = tipo_campo;
    }
    public int getField_type() {
        return tipo_campo;
    }
    public void setField(String campo) {
        this.campo = campo;
    }
    public String getField() {
        return campo;
    }
    public void setField_data(String dato_campo) {
        this.dato_campo = dato_campo;
    }
    public String getField_data() {
        return dato_campo;
    }
}
