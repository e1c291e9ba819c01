package com.valdenor.android.comun;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Copies a prebuilt SQLite file from the assets into DB_PATH and wraps insert, update, delete and
 * query on it. Most failures are stored in errorBD instead of being thrown.
 */
public class BaseDatosManager extends SQLiteOpenHelper {
	/**
	 * The context's databases folder, where getReadableDatabase creates DB_NAME too, so the copy
	 * and the helper point to the same file.
	 */
	private static String DB_PATH = "/data/data/com.valdenor.android.radioindroid/databases/";
	private static String DB_NAME = "radioindroid.sqlite";
	private static String DB_ZIP = "radioindroid.zip";
	private SQLiteDatabase myDataBase;
	private final Context myContext;
	private String errorBD = "";
	private ProgressDialog pgdialogo = null;

	public void setDialogo(ProgressDialog pgdialogo) {
		try {
			this.pgdialogo = pgdialogo;
		} catch (Exception e) {
		}
	}

	/*
	 * Constructor Toma referencia al contexto de la aplicación que lo invoca
	 * para poder acceder a los assets y a los recursos locales.
	 */
	public BaseDatosManager(Context context) {
		// Version 1 with empty onCreate and onUpgrade means the helper only creates an empty file.
		// The schema comes entirely from the copied asset.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/*
	 * Crea una base de datos vacía en el sistema y la reescribe con la base de
	 * datos que tenemos en nuestro folder assets.
	 */
	public boolean createDataBase(boolean sobreescribir) throws IOException {
		// With sobreescribir true, the existence check is skipped and the asset is always copied
		// over the current file.
		boolean dbExist = false;
		boolean dbcopiada = false;
		if (!sobreescribir)
			dbExist = checkDataBase();
		if (!dbExist) {
			// Opening through the helper first creates the databases folder and an empty file, so
			// the FileOutputStream in copyDataBase has somewhere to write.
			this.getReadableDatabase();
			// True means a copy was attempted, not that it worked. Copy failures only show through
			// geterrorBD.
			dbcopiada = true;
			try {
				copyDataBase();
			} catch (IOException e) {
			}
		}
		return dbcopiada;
	}

	/*
	 * Verifica si la base de datos existe para no volverla a copiar cada vez
	 * que abramos la aplicacion. Te retorna true si existe, o false si no ha
	 * sido creada.
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			// Any failure to open counts as "does not exist" and leads to a copy, not only a
			// missing file.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// La base de datos aun no existe.
			seterrorBD(e.toString());
		}

		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}

	/*
	 * Copia la base de datos desde la carpeta assets a la base de datos del
	 * sistema de Android. La copia se hara a traves de un flujo de bytes.
	 * Si falla, se intenta con la version comprimida.
	 */
	private void copyDataBase() throws IOException {
		// The denominator is the size of the asset being copied. With 8192 bytes, reading 2048
		// gives 2048*100/8192 = 25.
		Long longitud = (long) 0;
		int progreso, progresoant = 0;
		int leido = 0;
		try {
			File f = new File(DB_PATH + DB_NAME);
			if (f.exists())
				longitud = f.length();
		} catch (Exception e) {
			seterrorBD(e.toString());
		}
		// Abre tu database local como un stream de entrada.
		try {
			InputStream myInput = myContext.getAssets().open(DB_NAME);
			longitud = (long) myInput.available();
			// Ruta al archivo de base de datos vacío creado recientemente
			String outFileName = DB_PATH + DB_NAME;
			// Abre el archivo de base de datos vacío como un stream de salida.
			OutputStream myOutput = new FileOutputStream(outFileName);
			// Transfiere los bytes desde el archivo de entrada al archivo de
			// salida.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
				leido += length;
				if (longitud == null)
					longitud = (long) 0;
				if (longitud > 0) {
					progreso = (int) (leido * 100L / longitud);
					// The dialog is updated only when the percentage changes, so repeated
					// 1024-byte reads do not push the same value.
					if (this.pgdialogo != null && progresoant!=progreso) {
						this.pgdialogo.setProgress(progreso);
						progresoant=progreso;
					}
				}
			}
			// Cierra los streams.
			myOutput.flush();
			myOutput.close();
			myInput.close();

		} catch (IOException e) {
			// Any IOException while opening or copying the plain asset falls back to the zipped
			// one. unZip reopens DB_NAME for writing, which replaces any partial copy.
			copyZipDataBase();
		}

	}

	/*
	 * Copia un fichero desde la carpeta assets a la carpeta de bases de datos
	 * de la aplicacion. La copia se hara a traves de un flujo de bytes.
	 */
	private void copyFileAssets(String fichero) throws IOException {
		// Same progress rule as copyDataBase. Errors are stored, not thrown.
		Long longitud = (long) 0;
		int progreso, progresoant = 0;
		int leido = 0;
		try {
			File f = new File(DB_PATH + fichero);
			if (f.exists())
				longitud = f.length();
		} catch (Exception e) {
			seterrorBD(e.toString());
		}
		// Abre el fichero de assets como un stream de entrada.
		try {
			InputStream myInput = myContext.getAssets().open(fichero);
			longitud = (long) myInput.available();
			// Ruta al archivo de destino
			String outFileName = DB_PATH + fichero;
			// Abre el archivo de destino como un stream de salida.
			OutputStream myOutput = new FileOutputStream(outFileName);
			// Transfiere los bytes desde el archivo de entrada al archivo de
			// salida.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
				leido += length;
				if (longitud == null)
					longitud = (long) 0;
				if (longitud > 0) {
					progreso = (int) (leido * 100L / longitud);
					if (this.pgdialogo != null && progresoant!=progreso) {
						this.pgdialogo.setProgress(progreso);
						progresoant=progreso;
					}
				}
			}
			// Cierra los streams.
			myOutput.flush();
			myOutput.close();
			myInput.close();

		} catch (IOException e) {
			// Because the error is not rethrown, copyZipDataBase goes on to unZip even when this
			// copy failed.
			seterrorBD(e.toString());
		}

	}

	/**
	 * Copies the zip asset next to the database, extracts it over DB_NAME, then removes the zip.
	 */
	private void copyZipDataBase() throws IOException {

		try {
			copyFileAssets(DB_ZIP);
			unZip(DB_PATH + DB_ZIP, DB_PATH + DB_NAME);
			// Borrar el zip
			File file = new File(DB_PATH + DB_ZIP);
			// Runs even if extraction failed, because unZip reports errors only through errorBD.
			file.delete();
		} catch (Exception e) {
			seterrorBD(e.toString());
		}

	}

	/**
	 * Builds the database from two assets, DB_NAME + "a" followed by DB_NAME + "b". The output
	 * holds their data in that order.
	 */
	private void copyLargeDatabase() throws IOException {
		try {
			String outFileName = DB_PATH + DB_NAME;
			// Abre el archivo de base de datos vacío como un stream de salida.
			OutputStream databaseOutputStream = new FileOutputStream(outFileName);
			// Using to read files
			InputStream databaseInputStream;

			byte[] buffer = new byte[1024];
			databaseInputStream = myContext.getAssets().open(DB_NAME + "a");
			while ((databaseInputStream.read(buffer)) > 0) {
				databaseOutputStream.write(buffer);
			}
			databaseInputStream.close();
			databaseInputStream = myContext.getAssets().open(DB_NAME + "b");
			while ((databaseInputStream.read(buffer)) > 0) {
				databaseOutputStream.write(buffer);
			}
			databaseInputStream.close();

			databaseOutputStream.flush();
			databaseOutputStream.close();
		} catch (IOException e) {

		}
	}

	/*
	 * Abre la base de datos de su ubicacion con permisos para leer y
	 * escribir.
	 */
	public void openDataBase() throws SQLException {
		// Abre la base de datos
		String myPath = DB_PATH + DB_NAME;
		try {
			// A failed open is recorded and thrown to the caller.
			myDataBase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLException e) {
			seterrorBD(e.toString());
			throw e;
		}
	}

	/*
	 * Método para cerrar la base de datos.
	 */
	@Override
	public synchronized void close() {
		// Closes the handle opened in openDataBase as well as any the helper opened itself.
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/*
	 * Añade un nuevo registro en una tabla especificada. El primer parametro es
	 * el nombre de la tabla.
	 * 
	 * @table: TAbla donde se añadiran los valores.
	 * 
	 * @nombrecolumnas: Arreglo con los nombres de las columnas donde se
	 * agregaran los registros.
	 * 
	 * @valoresiniciales: Arreglo con los valores que ocuparan cada uno de las
	 * columnas.
	 */
	public long insertaRegistro(String table, String[] nombrecolumnas,
			String[] valoresiniciales) throws SQLException {
		// -1 is returned on failure, the same value SQLiteDatabase.insert uses. Columns and values
		// are paired by index, so valoresiniciales needs at least as many entries as
		// nombrecolumnas.
		long id = -1;
		ContentValues valoresiniciales2 = new ContentValues();
		for (int i = 0; i < nombrecolumnas.length; i++) {
			valoresiniciales2.put(nombrecolumnas[i], valoresiniciales[i]);
		}
		try {
			id = myDataBase.insert(table, null, valoresiniciales2);
		} catch (SQLException e) {
			seterrorBD(e.toString());
		}
		return id;
	}

	/*
	 * Añade un nuevo registro en una tabla especificada. El primer parametro es
	 * el nombre de la tabla. El segundo parametro es un ContentValues en clave
	 * - valor. Donde la clave es el nombre de la columna y su valor es el
	 * nuevo valor que tendra el registro.
	 * 
	 * @table: Tabla donde se añadiran los valores.
	 * 
	 * @valoresiniciales: Estructura con los valores que ocuparan cada uno de
	 * las columnas.
	 */
	public long insertaRegistro(String table, ContentValues valoresiniciales)
			throws SQLException {
		long id = -1;
		try {
			id = myDataBase.insert(table, null, valoresiniciales);
		} catch (SQLException e) {
			seterrorBD(e.toString());
		} catch (Exception e) {
			// Unlike the array overload, this one also turns other exceptions into -1 plus
			// errorBD.
			seterrorBD(e.toString());
		}
		return id;
	}

	public int borraRegistro(String table, String where) throws SQLException {
		// -1 means the delete threw. where is raw SQL without bound arguments, and a null where
		// deletes every row.
		int registros = -1;
		try {
			registros = myDataBase.delete(table, where, null);
		} catch (SQLException e) {
			seterrorBD(e.toString());
		}
		return registros;
	}

	public int actualizaRegistro(String table, String[] nombrecolumnas,
			String[] nuevosvalores, String where) throws SQLException {
		// -1 means the update threw. Arrays are paired by index, as in insertaRegistro.
		int registros = -1;
		ContentValues valores = new ContentValues();
		for (int i = 0; i < nombrecolumnas.length; i++) {
			valores.put(nombrecolumnas[i], nuevosvalores[i]);
		}
		try {
			registros = myDataBase.update(table, valores, where, null);
		} catch (SQLException e) {
			seterrorBD(e.toString());
		}
		return registros;
	}

	public int actualizaRegistro(String table, ContentValues nuevosvalores,
			String where) throws SQLException {
		int registros = -1;
		try {
			registros = myDataBase.update(table, nuevosvalores, where, null);
		} catch (SQLException e) {
			seterrorBD(e.toString());
		}
		return registros;
	}

	/*
	 * Método que te retorna el contenido de una fila con todas sus columnas. Si
	 * no se conoce el nombre de las columnas que se quieren recuperar pero se
	 * desea extraer toda la información entonces el parámetro de las columnas
	 * debera de ser nulo.
	 * 
	 * @table: Tabla donde se buscara el registro.
	 * 
	 * @columns: Arreglo con los nombres de las columnas donde se desean
	 * recuperar los parametros.
	 * 
	 * @where: Indica el registro especifico para extraer la informacion.
	 */
	public Cursor recuperaRegistros(String table, String[] columns,
			String where) throws SQLException {
		// null on SQLException. A returned cursor belongs to the caller, who must close it.
		Cursor cursor = null;
		try {

			cursor = myDataBase.query(table, columns, where, null, null, null,
					null, null);
		} catch (SQLException e) {
			seterrorBD(e.toString());
		}
		return cursor;
	}

	/*
	 * Ejecuta una consulta SQL libre y retorna el cursor con el resultado, o
	 * null si falla.
	 * 
	 * @select: Sentencia SQL completa a ejecutar.
	 */
	public Cursor recuperaRegistrosLibre(String select) throws SQLException {
		// select is run as given, with no bound arguments.
		Cursor cursor = null;
		try {
			cursor = myDataBase.rawQuery(select, null);
		} catch (SQLException e) {
			seterrorBD(e.toString());
		}
		return cursor;
	}

	/**
	 * Holds only the most recent error and is never cleared, so it can describe an earlier
	 * operation.
	 */
	public String geterrorBD() {
		return errorBD;
	}

	private void seterrorBD(String error) {
		this.errorBD = error;
	}

	/**
	 * Every entry in the archive is written to the same destFilename, so with several entries only
	 * the last one remains.
	 */
	public void unZip(String srcFilename, String destFilename) {
		boolean error = false;

		try {
			FileInputStream fin = new FileInputStream(srcFilename);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry e = null;
			// After a write error, the loop stops before the next entry.
			while ((e = zin.getNextEntry()) != null && !error) {
				FileOutputStream fout = new FileOutputStream(destFilename);
				// getSize can be -1 when the size is unknown. Then longitud is not positive and no
				// progress is shown.
				Long longitud = e.getSize();
				int progreso, progresoant = 0;
				int leido = 0;
				byte[] buffer = new byte[1024];
				int c;

				while ((c = zin.read(buffer)) != -1) {
					try {
						fout.write(buffer, 0, c);
					} catch (Exception ex) {
						seterrorBD(ex.toString());
						error = true;
						break;
					}
					// Señalará el avance de la descompresión mediante la barra
					// de progreso.
					if (c > 0) {
						leido += c;
						if (longitud == null)
							longitud = (long) 0;
						if (longitud > 0) {
							progreso = (int) (leido * 100L / longitud);
							if (this.pgdialogo != null && progresoant!=progreso) {

								this.pgdialogo.setProgress(progreso);
								progresoant=progreso;
							}
						}
					}
				}

				zin.closeEntry();
				fout.close();
			}
			zin.close();

		} catch (Exception ex) {
			seterrorBD(ex.toString());
		}

	}

}
