// Stand-in for the support library's popup menu (obfuscated android.support.v7.widget.ay).
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class ay {

    /** Told of the chosen menu item; returns whether it handled it. */
    public interface b {
        boolean a(MenuItem item);
    }

    private final PopupMenu popup;

    public ay(Context context, View anchor) {
        popup = new PopupMenu(context, anchor);
    }

    /** The menu's items. */
    public Menu a() {
        return popup.getMenu();
    }

    /** An inflater for filling the menu. */
    public MenuInflater b() {
        return popup.getMenuInflater();
    }

    public void a(final b listener) {
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.a(item);
            }
        });
    }

    /** Shows the menu. */
    public void c() {
        popup.show();
    }
}
