/*
 * Holds one random UUID string, made when the class loads and shared by every caller.
 */
package com.pribenix.robotrain.game.domain;

import java.util.UUID;

public class UUIDController {
    public static final String uuid = UUID.randomUUID().toString();
}
