/*
 * Gives each bound stack view a StackRemoteViewsFactory and passes along the intent that carries
 * the widget id and screen id.
 */
package me.ralratia.sticky.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class StickyStackWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
