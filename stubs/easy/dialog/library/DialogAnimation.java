// Stand-in for the easy.dialog.library dialog library (not served): how the dialog's window comes in.
package easy.dialog.library;

public enum DialogAnimation {
    /** Slides up from the bottom. */
    UP(android.R.style.Animation_InputMethod);

    final int style;

    DialogAnimation(int style) {
        this.style = style;
    }
}
