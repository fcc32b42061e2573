package com.pelvalor.ru.universal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the favourite-key route QuickMenuRouter writes (action com.jamdeo.tv.policy.FAVOURATE,
 * extras toggle and route). Opens or closes CloneQuickMenuActivity through the accessibility
 * service, or directly when the service is not bound.
 */
public final class QuickMenuBridgeReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        route(context, intent);
    }

    static boolean route(Context context, Intent intent) {
        if (intent == null) return false;
        String action = intent.getAction();
        String route = intent.getStringExtra("route");
        String source = (action == null ? "" : action) + (route == null ? "" : ":" + route);
        boolean takeover = intent.getBooleanExtra("takeover", false);
        // A bound service decides, including dropping a mapped key's own stock request.
        if (VideoRecoveryAccessibilityService.hasBoundCallback()) {
            return VideoRecoveryAccessibilityService.requestQuickMenu(source, takeover);
        }
        boolean explicit = QuickMenuRouter.explicitSource(source);
        if (explicit) QuickMenuRouter.noteExplicitRequest();
        boolean handled = QuickMenuRouter.launchActivityFallback(context, action, explicit, takeover);
        QuickMenuRouter.recordTrigger(context, source, handled, "receiver");
        return handled;
    }
}
