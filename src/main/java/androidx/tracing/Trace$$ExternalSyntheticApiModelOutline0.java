/*
 * Static helpers that forward to Android APIs: one reads a drawer layout's root window insets, the
 * other sets an editor's accepted content MIME types.
 */
package androidx.tracing;

import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static WindowInsets getRootWindowInsets(DrawerLayout drawerLayout) {
        return drawerLayout.getRootWindowInsets();
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        // Stores the caller's array reference itself, so later changes to that array show through.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
