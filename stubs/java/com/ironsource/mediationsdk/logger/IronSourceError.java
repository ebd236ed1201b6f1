// Stand-in for ironSource mediation: an ad error (the placeholder SDK never fails).
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
