// Stand-in for ironSource mediation: the placement a reward belongs to.
package com.ironsource.mediationsdk.model;

public class Placement {
}
