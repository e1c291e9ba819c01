package com.valdenor.android.comun;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static helpers read the package data of a given class. hayInternet is an instance method, so it
 * needs an Aplicacion object.
 */
public class Aplicacion {

	/*
	 * Obtiene la Versión de la actividad actual para poder presentarla en la
	 * aplicacion.
	 */
	public static String getVersionName(Context context, Class cls) {
		// Stays null when the package manager does not know the package, because that exception is
		// swallowed.
		String versionName = null;
		try {
			ComponentName comp = new ComponentName(context, cls);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/* Obtiene el nombre completo del package de la aplicación. */
	public static String getNombrePackage(Context context, Class cls) {
		// An empty string, not null, comes back if building the ComponentName throws.
		String package_name = "";
		try {
			ComponentName comp = new ComponentName(context, cls);
			package_name = comp.getPackageName();
		} catch (Exception e) {
		}
		return package_name;
	}

	/* Función que verifica si el dispositivo posee conexión a Internet */
	public final boolean hayInternet(Context contexto) {
		// Starts as true, so any exception while querying the mobile and Wi-Fi networks reports a
		// connection.
		boolean valor = true;
		try {
			ConnectivityManager connec = (ConnectivityManager) contexto
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A device without a mobile radio, or without Wi-Fi, has no info for that type.
			NetworkInfo movil = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// CONNECTING counts as having Internet, the same as CONNECTED.
			if (movil != null && (movil.getState() == NetworkInfo.State.CONNECTED
					|| movil.getState() == NetworkInfo.State.CONNECTING)
					|| wifi != null && (wifi.getState() == NetworkInfo.State.CONNECTING
					|| wifi.getState() == NetworkInfo.State.CONNECTED)) {
				valor = true;
			} else {
				valor = false;
			}
		} catch (Exception e) {
		}
		return valor;
	}
}
