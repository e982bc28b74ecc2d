/*
 * One primitive level, so a cloned result stays fixed afterwards.
 */
package com.PrisaTro;

/**
 * The microphone: the sound level of the last recorded buffer, in dB below full scale.
 */
public class CCalcResultWav extends CCalcResult {
    public double Level;
}
