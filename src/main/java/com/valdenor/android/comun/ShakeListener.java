package com.valdenor.android.comun;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/*
 * Detecta sacudidas del dispositivo a partir del acelerometro y avisa al
 * OnShakeListener asignado.
 */
public class ShakeListener implements SensorEventListener {

	/**
	 * These limits are in milliseconds and are compared against System.currentTimeMillis
	 * differences.
	 */
	private static final int MAX_PAUSA_ENTRE_CAMBIOS_DIRECCION = 200;
	private static final int MAX_DURACION_TOTAL_DE_SACUDIDA = 400;
	private static final int MIN_CAMBIO_DIRECCION = 3;
	/**
	 * Compared against the change in the sum x+y+z, not against the change on each axis.
	 */
	private static final int MIN_FUERZA = 10;

	/*
	 * Interfaz con el método dado para implementar los metodos necesario para
	 * que este sea llamado cuando se detecte una sacudida.
	 */
	public interface OnShakeListener {
		void onShake();
	}

	private OnShakeListener mShakeListener;
	private long mTiempoCambioDireccion = 0;
	private long mUltimoTiempoCambioDireccion;
	private int mTotalCambiosDireccion = 0;
	private float ultimoX = 0, ultimoY = 0, ultimoZ = 0;

	public void setOnShakeListener(OnShakeListener listener) {
		this.mShakeListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// No implementamos esto
	}

	/*
	 * Detecta la fuerza del movimiento o sacudida y la compara con los
	 * maximos y minimos. Guarda el ultimo tiempo en el que se sacudio el
	 * movil y si la pausa es superior al maximo invalida la lectura.
	 */
	@Override
	public void onSensorChanged(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];

		// Because the axes are summed, opposite changes on two axes cancel out. The reference is
		// the last counted reading, or 0 after a reset. Going from (0,0,9.8) to (5,5,9.8) gives
		// |19.8-9.8| = 10, which is not above MIN_FUERZA.
		float variacionAceleracionTotal = Math.abs(x + y + z - ultimoX
				- ultimoY - ultimoZ);

		// A shake needs MIN_CAMBIO_DIRECCION strong readings, each under 200 ms after the previous
		// one, with the last under 400 ms after the first. A gap of 200 ms or more resets the
		// count.
		if (variacionAceleracionTotal > MIN_FUERZA) {
			// Toma el tiempo actual
			long ahora = System.currentTimeMillis();
			// Si es el primer intento determina el tiempo actual
			if (mTiempoCambioDireccion == 0) {
				// A value of 0 means no shake is in progress. Setting both times to ahora lets
				// this first reading pass the pause check and be counted.
				mTiempoCambioDireccion = ahora;
				mUltimoTiempoCambioDireccion = ahora;
			}
			// Maximo tiempo que puede pasar entre cada cambio de direccion
			if (ahora - mUltimoTiempoCambioDireccion < MAX_PAUSA_ENTRE_CAMBIOS_DIRECCION) {
				// Cambio de direccion dentro del tiempo permitido
				mUltimoTiempoCambioDireccion = ahora;
				// Incrementa el contador total de cambios de direccion
				mTotalCambiosDireccion++;
				// Guarda los ultimos valores leidos
				ultimoX = x;
				ultimoY = y;
				ultimoZ = z;
				// Dado que el minimo cambio de direccion si llega se actualiza
				// lo necesario para saber si fue una sacudida real
				if (mTotalCambiosDireccion >= MIN_CAMBIO_DIRECCION) {
					// Para que sea una sacudida la duracion de esta, desde el
					// primer
					// cambio de direccion hasta ahora debe de ser menor al
					// maximo permitido
					// Esto es medido en milisegundos
					if (ahora - mTiempoCambioDireccion < MAX_DURACION_TOTAL_DE_SACUDIDA) {
						// Este es el método que debe de contener lo necesario
						// para el uso.
						mShakeListener.onShake();
						// Al ser una sacudida validada entonces se deben de
						// resetear todos los parametros
						resetShakeParameters();
					}
				}
			} else {
				// El maximo tiempo entre cambios de direccion ya se paso
				// entonces resetea los parametros
				resetShakeParameters();
			}
		}
	}

	/*
	 * Reinicar todas las variables necesarias para poder evaluar una sacudida
	 * real.
	 */
	private void resetShakeParameters() {
		// The stored axes also return to 0, so the next reading is measured against zero rather
		// than the last values. setOnShakeListener must be called first, or onShake throws on a
		// null listener.
		mTiempoCambioDireccion = 0;
		mTotalCambiosDireccion = 0;
		mUltimoTiempoCambioDireccion = 0;
		ultimoX = 0;
		ultimoY = 0;
		ultimoZ = 0;
	}

}
