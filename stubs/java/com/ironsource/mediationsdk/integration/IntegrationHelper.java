// Stand-in for ironSource mediation: the integration check (nothing to check for the placeholder SDK).
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public final class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
    }
}
