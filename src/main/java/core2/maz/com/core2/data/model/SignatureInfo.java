package core2.maz.com.core2.data.model;

import java.util.List;

/** The app's signature info from its server: the default language and the languages offered. */
public class SignatureInfo {
    public String language;
    public List<String> languages;
    public List<String> language_names;
    /** The delete account screen's texts; each may be absent. */
    public String delete_screen_description;
    public String delete_screen_button_title;
    public String delete_screen_error_message;
}
