// Stand-in for the easy.dialog.library dialog library (not served): the button's listener.
package easy.dialog.library;

public interface DialogClickListener {
    void onClick();
}
