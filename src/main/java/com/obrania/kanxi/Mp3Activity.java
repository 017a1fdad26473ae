/*
 * An activity that adds nothing to MActivity's download-service wiring.
 */
package com.obrania.kanxi;

public class Mp3Activity extends MActivity {
}
