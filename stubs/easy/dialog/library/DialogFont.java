// Stand-in for the easy.dialog.library dialog library (not served): a font family for the dialog's text,
// taken from the system when it has it, else the default font.
package easy.dialog.library;

public enum DialogFont {
    QUICK_SAND("quicksand");

    final String family;

    DialogFont(String family) {
        this.family = family;
    }
}
