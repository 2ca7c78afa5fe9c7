package com.telvonix.sdk.entity;

/**
 * The role the player is on, as the game last submitted it.
 */
public class GameInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String zoneId;
    public String zoneName;
    public String vip;
}
