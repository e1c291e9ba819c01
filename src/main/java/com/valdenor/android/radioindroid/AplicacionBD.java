package com.valdenor.android.radioindroid;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.valdenor.android.comun.Aplicacion;
import com.valdenor.android.comun.BaseDatosManager;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Wraps BaseDatosManager and builds the SQL for radios, genres, countries, favourites and user
 * radios. Creating it opens the database and, on an app version change, rebuilds it keeping the
 * user's data.
 */
public class AplicacionBD {

	BaseDatosManager miDBManager;
	String errorbd = "";
	String sql = "";
	String version = "";
	String versionapp = "";
	Cursor cfavoritos = null;
	Cursor cmisradios;
	private Aplicacion app;
	private boolean cambioversion = false;
	
	private ProgressDialog pgdialogo = null;
	
	public AplicacionBD(Context context ) {
		
		inicio(context);


	}
	
	/**
	 * The dialog is stored before inicio so it reaches BaseDatosManager there.
	 */
	public AplicacionBD(Context context, ProgressDialog pd ) {
		
		setDialogo(pd);
		
		inicio(context);


	}
	
	public void setDialogo(ProgressDialog pd)
	{
		try {
			
			pgdialogo = pd;
			

		} catch (Exception e) {
			
			
		}	
	}
	
	// Común para cuando se ejecuta de un modo o otro
	public void inicio(Context context) {		

		app = new Aplicacion();

		miDBManager = new BaseDatosManager(context);
		
		if (miDBManager != null) {
			
			miDBManager.setDialogo(pgdialogo);
		}
		
		// Conectamos Base de Datos (crea si no existe)
		cambioversion = conectarBD();
		
		// Obtenemos los valores de la configuración
		getConfiguracion();
		
		// Obtenemos numero de versión
		versionapp = Aplicacion.getVersionName(context, getClass());
		
		// Si hay cambio de versión de la aplicación pasamos su datos si existen
		if (!versionapp.equals(version)) {
			
			cambioversion = true;
			
			// Guardamos datos que habia 
			cfavoritos = devuelveFavoritosActualizacion();
			// Both cursors are taken before the database is overwritten below.
			cmisradios = devuelveMisRadios();
			
			if (cfavoritos != null) {
				// getCount() makes the cursor run its query and load its rows now, so they can
				// still be read after the database is closed.
				cfavoritos.getCount();
			}
			
			if (cmisradios != null) {
				cmisradios.getCount();
			}
			
			// Desconectamos Base de Datos
			desconectarBD();
			
			// Pasamos a borrar BD
			String lversion = version;
			// Passing true makes createDataBase overwrite the existing database. version is saved
			// and restored around it, and it is re-read from the new database at the end.
			conectarBD(true);
			version = lversion;
			
			// Pasamos nuevos datos
			setFavoritos(cfavoritos);
			setMisRadios(cmisradios);
			
			if (cfavoritos != null) cfavoritos.close();
			if (cmisradios != null) cmisradios.close();
		}		
		
		// Obtenemos los valores de la configuración
		getConfiguracion();
		
	}

   /**
	* Metodo para conecta la base de datos
	* 
	* @return boolean indicando si la base de datos ha sido copiada
	*/
      public boolean conectarBD(boolean sobreescribir) {
    	  
    	  // Errors are kept in errorbd instead of being thrown. The open is attempted even if the
    	  // create step failed.
    	  boolean dbcopiada = false;
    	  
    		try {
    			
    			dbcopiada = miDBManager.createDataBase(sobreescribir);

			} catch (IOException ioe) {
				
				errorbd = ioe.toString();
			}

			try {
				
				miDBManager.openDataBase();

			} catch (SQLException sqle) {
				
				errorbd = sqle.toString();
			}
      
    	  return dbcopiada;
      }
    
      /**
   	* Metodo para conecta la base de datos
   	* 
   	* @return boolean indicando si la base de datos ha sido copiada
   	*/
         public boolean conectarBD() {
       	  
       	  return conectarBD(false);
         }
  
      public void desconectarBD() {
    	  
    	  miDBManager.close();

      }
      

      public void onDestroy() {
    	  
    	  this.desconectarBD();
      }
      
      
 /**
 * Metodo para obtener en caso de error el nombre del error
 * que ha ocurrido.
 * 
 * @return String con el nombre del error ocurrido
 */
public String geterrorBD() {
        // Returns the manager's error, not the errorbd field.
        return miDBManager.geterrorBD();
}
      
  /**
    * Metodo para recuperar registros de la base de datos mediante una consulta libre
    * @param sql la consulta a ejecutar
    * @return Cursor con los registros recuperados
    */
   
      public Cursor recuperaRegistrosLibre(String sql) {
    		      	  
    	  Cursor cursor = miDBManager.recuperaRegistrosLibre(sql);
	    
		  // A null cursor means the query failed; the error text is copied to errorbd.
		  if (cursor == null) {
			  
			  errorbd = geterrorBD();
		  }
	    
		  return cursor;

      }

      
      /**
       * Metodo para insertar un registro en una tabla de la base de datos
       * 
       * @param tabla tabla en la que se desea realizar la insercion
       * @param valoresiniciales valores a insertar
       * @return long indicando la linea en la que se ha insertado el registro o -1 si ha habido error
       */
      	public long insertaRegistro(String tabla,ContentValues valoresiniciales) {
	    	 
	    	 return miDBManager.insertaRegistro(tabla, valoresiniciales);

	 	}

	/**
	  * Metodo para obtener los valores de la configuración
	  * 
	  */
      	private void getConfiguracion() {
      		
      	     // Obtenemos version
      		sql = "select version from configuracion";
			  
			  Cursor cursor = this.recuperaRegistrosLibre(sql);
			  
			  int nregistros = 0;
			  
			  if (cursor != null) {
				  
				  nregistros = cursor.getCount();
				  
			  }
			  
			  if (nregistros > 0) {
				  
				  // If several rows exist, only the last version is kept.
				  while(cursor.moveToNext()) {
					  
					  version = cursor.getString(0);
				  }
				  
			  }
			  
			  if (cursor != null) cursor.close();
      		
      	}

	/**
	* Metodo para devolver todas las radios, el nombre del genero esta en las columnas 5,6 y 7
	* Mediante las columnas 9,10 y 11 se devuelve la ruta de la imagen
	* @return cursor la consulta/query
	*/
	public Cursor devuelveRadios()
	{
		// Column layout shared by the radio lists: 0 id, 1 name, 2 url, 3 tipo, 4 bitrate, 5-7
		// genre names, 8 country, 9-11 genre images. A genre subquery gives null when no genre
		// matches. Only radios with activo = 'S'.
		sql = "select radios._id,radios.nombre,radios.url,radios.tipo,radios.bitrate,(select generos.nombre from generos where genero1 = generos._id),(select generos.nombre from generos where genero2 = generos._id),(select generos.nombre from generos where genero3 = generos._id),paises.nombre,(select generos.img from generos where radios.genero1 = generos._id),(select generos.img from generos where radios.genero2 = generos._id),(select generos.img from generos where radios.genero3 = generos._id) from radios,paises where radios.paisid = paises._id and radios.activo = 'S' order by radios.nombre";

		Cursor cursor = this.recuperaRegistrosLibre(sql);

		return cursor;
	}


	/**
	* Metodo para devolver las radios de un pais (y del genero si es > 0), el nombre del genero esta en las columnas 5,6 y 7
	* Mediante las columnas 9,10 y 11 se devuelve la ruta de la imagen
	* @return cursor la consulta/query
	*/
	public Cursor devuelveRadios(int paisid, int generoid)
	{
		// generoid <= 0 means any genre; a match on genero1, genero2 or genero3 counts.
		if (generoid > 0)
        {
			sql = "select radios._id,radios.nombre,radios.url,radios.tipo,radios.bitrate,(select generos.nombre from generos where genero1 = generos._id),(select generos.nombre from generos where genero2 = generos._id),(select generos.nombre from generos where genero3 = generos._id),paises.nombre,(select generos.img from generos where radios.genero1 = generos._id),(select generos.img from generos where radios.genero2 = generos._id),(select generos.img from generos where radios.genero3 = generos._id) from radios,paises where radios.paisid = " + paisid + " and paises._id = radios.paisid and (radios.genero1 = " + generoid + " or radios.genero2 = " + generoid + " or radios.genero3 = " + generoid + ") and radios.activo = 'S' order by radios.nombre";
        }
		else
		{
			sql = "select radios._id,radios.nombre,radios.url,radios.tipo,radios.bitrate,(select generos.nombre from generos where genero1 = generos._id),(select generos.nombre from generos where genero2 = generos._id),(select generos.nombre from generos where genero3 = generos._id),paises.nombre,(select generos.img from generos where radios.genero1 = generos._id),(select generos.img from generos where radios.genero2 = generos._id),(select generos.img from generos where radios.genero3 = generos._id) from radios,paises where radios.paisid = " + paisid + " and paises._id = radios.paisid and radios.activo = 'S' order by radios.nombre";
		}

		Cursor cursor = this.recuperaRegistrosLibre(sql);

		return cursor;
	}
	
	/**
	* Metodo para devolver todos los generos
	* @return cursor la consulta/query
	*/
	public Cursor devuelveGenerosconRadios()
	{
		sql = "select _id,nombre,img from generos order by nombre";

		Cursor cursor = this.recuperaRegistrosLibre(sql);

		return cursor;
	}
	
	/**
	* Metodo para devolver todos los generos, algunos pueden no tener radios asignadas
	* @return cursor la consulta/query
	*/
	public Cursor devuelveGeneros()
	{
		sql = "select _id,nombre,img from generos order by nombre";

		Cursor cursor = this.recuperaRegistrosLibre(sql);

		return cursor;
	}
	
	/**
	* Metodo para devolver todos los paises que al menos tengan una radio con el género indicado
	* Si el género es <= 0 se obtienen todos los paises que al menos tengas una radio (independientemente del genero
	* @return cursor la consulta/query
	*/
	public Cursor devuelvePaisesconRadiosGen(int ageneroid)
	{
		// ageneroid <= 0 returns every country with at least one active radio.
		if (ageneroid > 0)
		{
			sql = "select paises._id,paises.nombre,paises.codigo from paises where _id in (select paisid from radios where activo = 'S' and (radios.genero1 = " + ageneroid + " or radios.genero2 = " + ageneroid + " or radios.genero3 = " + ageneroid + ")) order by paises.nombre";
		}
		else
		{
			sql = "select paises._id,paises.nombre,paises.codigo from paises where _id in (select paisid from radios where activo = 'S' ) order by paises.nombre";	
		}

		Cursor cursor = this.recuperaRegistrosLibre(sql);

		return cursor;
	}
	

	/**
	* Metodo para devolver todos los paises
	* @return cursor la consulta/query
	*/
	public Cursor devuelvePaises()
	{
		sql = "select paises._id,paises.nombre,paises.codigo from paises order by paises.nombre";

		Cursor cursor = this.recuperaRegistrosLibre(sql);

		return cursor;
	}
	
	/**
	 * Agrega la radio a favoritos si no existe ya
	 * 
	 * @param radioid el identificador interno de la radio
	 * @return la fila insertada, 0 si ya existia o -1 si ha habido error
	 */
	public long agregaRadioFavorito(int radioid) {

		long bien = 0;

		// Duplicates are prevented by this lookup, so a repeated radio returns 0 and inserts
		// nothing.
		if (!existeRadioFavorito(radioid)) {

			ContentValues valoresinsertar = new ContentValues();

			valoresinsertar.put("radioid", radioid);

			bien = insertaRegistro("favoritos", valoresinsertar);			

		}

		return bien;

	}
	
	  /**
   	* Método para comprobar si la radio se encuentra entre los favoritos
   	* 
   	* @param radioid el identificador interno de la radio
   	* @return boolean indicando si existe o no la radio
   	*/
    public boolean existeRadioFavorito(int radioid) {

		boolean bien = false;
		Cursor cursor;

		sql = "select count(*) from favoritos where radioid = " + radioid;

		cursor = recuperaRegistrosLibre(sql);

		// count(*) gives one row; the checks only guard a failed query.
		if ((cursor != null) && (cursor.getCount() > 0)) {

			cursor.moveToNext();
			
			if (cursor.getInt(0) > 0) {
				
				bien = true;
			}
		}
		
		if (cursor != null) cursor.close();
		
		return bien;
	}
    
    /**
	* Metodo para borrar una radio de Favoritos
	* @param radioid el identificador interno de la radio
	* @return int el número de registros borrados
	*/
   public int borrarRadioFavorito(int radioid)
   {
	   // Deletes every favourites row whose radioid equals the argument.
	   return miDBManager.borraRegistro("favoritos", "radioid = " + radioid);   
   }
   
    /**
	* Metodo para devolver todos los favoritos
	* El nombre del genero esta en las columnas 5,6 y 7
	* Mediante las columnas 9,10 y 11 se devuelve la ruta de la imagen
	* @return cursor la consulta/query
	*/
	public Cursor devuelveFavoritos()
	{
		// Same 12-column layout, with column 0 taken from favoritos.radioid. There is no activo
		// filter here.
		sql = "select favoritos.radioid,radios.nombre,radios.url,radios.tipo,radios.bitrate,(select generos.nombre from generos where radios.genero1 = generos._id),(select generos.nombre from generos where radios.genero2 = generos._id),(select generos.nombre from generos where radios.genero3 = generos._id),paises.nombre,(select generos.img from generos where radios.genero1 = generos._id),(select generos.img from generos where radios.genero2 = generos._id),(select generos.img from generos where radios.genero3 = generos._id) from favoritos,radios,paises where favoritos.radioid = radios._id and radios.paisid = paises._id order by radios.nombre";

		Cursor cursor = this.recuperaRegistrosLibre(sql);

		return cursor;
	}

	/**
	* Metodo para devolver todos los favoritos (columna 0 con el id de la radio)
	* @return cursor la consulta/query
	*/
	public Cursor devuelveFavoritosActualizacion()
	{
		sql = "select radioid from favoritos";

		Cursor cursor = this.recuperaRegistrosLibre(sql);

		return cursor;
	}

	/**
	* Metodo para devolver todas las radios definidas por el usuario
	* Vacias las columnas de la 5 a la 11
	* @return cursor la consulta/query
	*/
	public Cursor devuelveMisRadios()
	{
		// Empty strings pad the row to the 12-column layout of devuelveRadios.
		sql = "select misradios._id,misradios.nombre,misradios.url,misradios.tipo,misradios.bitrate,'','','','','','','' from misradios order by misradios.nombre";

		Cursor cursor = this.recuperaRegistrosLibre(sql);

		return cursor;
	}
	
	/**
	* Metodo para devolver una radio definida por el usuario
	* Vacias las columnas de la 5 a la 11
	* @return cursor la consulta/query
	*/
	public Cursor devuelveMiRadio(int aidradio)
	{
		sql = "select misradios._id,misradios.nombre,misradios.url,misradios.tipo,misradios.bitrate,'','','','','','','' from misradios where _id = " + aidradio + " order by misradios.nombre";

		Cursor cursor = this.recuperaRegistrosLibre(sql);

		return cursor;
	}	
	
	/**
	* Metodo que indica el número de elementos en misradios
	* @return El número de elementos (o -1 si no se han podido obtener cuando hay que salir)
	*/
	public int devuelveTotalMisRadios()
	{
		// -1 means the query failed, as distinct from 0 radios.
		int retorno = -1;
		
		sql = "select misradios._id from misradios";

		Cursor cursor = this.recuperaRegistrosLibre(sql);

		if (cursor != null)
		{
			retorno = cursor.getCount();
		}
		
		return retorno;
	}	

    /**
	* Metodo para borrar una radio mía
	* @param radioid el identificador interno de la radio
	* @return int el número de registros borrados
	*/
   public int borrarMisRadios(int radioid)
   {
	   return miDBManager.borraRegistro("misradios", "_id = " + radioid);   
   }  

   /**
    * Agrega una radio definida por el usuario
    * 
    * @return la fila insertada o -1 si ha habido error
    */
	public long agregaMiRadio(String nombreradio, String urlradio, String tiporadio) {
	
		ContentValues valoresinsertar = new ContentValues();
		
		valoresinsertar.put("nombre", nombreradio);
		valoresinsertar.put("url", urlradio);
		valoresinsertar.put("tipo", tiporadio);
	
		// bitrate is not set here.
		return insertaRegistro("misradios", valoresinsertar);		
		
	}
	
	public int actualizaMiRadio(int radioid,String nombreradio, String urlradio, String tiporadio) {
	
		ContentValues valoresactualizar = new ContentValues();
		
		valoresactualizar.put("nombre", nombreradio);
		valoresactualizar.put("url", urlradio);
		valoresactualizar.put("tipo", tiporadio);
	
		return miDBManager.actualizaRegistro("misradios", valoresactualizar,"_id = " + radioid);		
		
	}

	public void setFavoritos(Cursor acfavoritos)
	{
		
		int total = 0;

		if (acfavoritos != null) total = acfavoritos.getCount();
		
		if (total > 0)
		{
			// A fresh cursor sits before the first row, so moveToNext reads every row. Column 0 is
			// radioid, as in devuelveFavoritosActualizacion.
			while(acfavoritos.moveToNext())
			{
				int idradio = acfavoritos.getInt(0);

				this.agregaRadioFavorito(idradio);
			}
		}
		
	}

	public void setMisRadios(Cursor acmisradios)
	{
		
		int total = 0;

		if (acmisradios != null) total = acmisradios.getCount();
		
		if (total > 0)
		{
			while(acmisradios.moveToNext())
			{
				// Columns 1-3 are nombre, url and tipo in the devuelveMisRadios layout.
				String nombreradio = acmisradios.getString(1);
				String urlradio = acmisradios.getString(2);
				String tiporadio = acmisradios.getString(3);

				this.agregaMiRadio(nombreradio,urlradio,tiporadio);
			}
		}
		
	}

    /**
	* Metodo para buscar radios que cumplan el criterio
	* @param texto el texto a buscar en el nombre de la radio, nombre del país o nombre del género
	* @param idpais el identificador interno del país
	* @return cursor la consulta/query con las radios que cumplan los criterios
	*/
	public Cursor buscaRadios(String texto, int idpais)
	{
		// Splits on whitespace. Each word must appear in the radio, country or genre name, and the
		// words are OR'ed. For example, "rock madrid" matches radios whose names contain either
		// word. With no words, there is no text filter.
		StringTokenizer st = new StringTokenizer(texto);
		String cadenaor = "";
		int i = 0;


		int registros = st.countTokens();

		if (registros > 0)
		{
			cadenaor +=  " and (";

			while (st.hasMoreTokens())
			{
				i++;

				// Se escapan las comillas simples para no romper la consulta
				String val = st.nextToken().replace("'", "''");

				if (i == 1)
				{
					cadenaor += "lower(radios.nombre) like '%" + val.toLowerCase() + "%' or lower(paises.nombre) like '%" + val.toLowerCase()+"%'" + " or lower(generos.nombre) like '%" + val.toLowerCase()+"%'";
				}
				else
				{
					cadenaor += " or ";
					cadenaor += "lower(radios.nombre) like '%" + val.toLowerCase() + "%' or lower(paises.nombre) like '%" + val.toLowerCase()+"%'" + " or lower(generos.nombre) like '%" + val.toLowerCase()+"%'";
				}
			}

			cadenaor +=  ")";
		}


		// Joining generos on any of the three genres can repeat a radio up to three times;
		// distinct collapses them.
		sql = "SELECT distinct radios._id,radios.nombre,radios.url,radios.tipo,radios.bitrate,(select generos.nombre from generos where radios.genero1 = generos._id),(select generos.nombre from generos where radios.genero2 = generos._id),(select generos.nombre from generos where radios.genero3 = generos._id),paises.nombre,(select generos.img from generos where radios.genero1 = generos._id),(select generos.img from generos where radios.genero2 = generos._id),(select generos.img from generos where radios.genero3 = generos._id) FROM radios,generos,paises" +
			           " where (radios.activo = 'S') and (radios.genero1 = generos._id or radios.genero2 = generos._id or radios.genero3 = generos._id) and radios.paisid = paises._id";

		// idpais <= 0 searches all countries.
		if (idpais > 0)
		{
			sql +=  " and radios.paisid = "+ idpais;
		}		  		  

		sql = sql + cadenaor + " order by radios.nombre";

    	Cursor cursor;

		cursor = this.recuperaRegistrosLibre(sql);

		return cursor;
	}    

    /**
	* Metodo para indicar que la radio funciona bien o mal
	* @param radio el identificador de la radio
    * @param funciona si la radio funciona o no
	*/
	public void setFuncionaRadio(String radio,boolean funciona)
	{
		// The mark is written to radios.genero. devuelveRadiosComprobarFunciona lists the radios
		// where it is still null or empty.
		String sfunciona = "S";
		
		if (!funciona) sfunciona = "N";
		
		ContentValues valoresactualizar = new ContentValues();
		
		valoresactualizar.put("genero", sfunciona);

		miDBManager.actualizaRegistro("radios", valoresactualizar, "_id = " + radio);
	}
	
	
	/**
	 * True if the database was copied when connecting, or if the app version changed.
	 */
	public boolean getCambioVersion()
	{
		
		return cambioversion;
	}
	
	
	public Cursor devuelveRadiosComprobarFunciona()
	{
		
		sql = "select radios._id,radios.nombre,radios.url,radios.tipo from radios where radios.genero is null or radios.genero = '' order by radios.nombre";
		    
		Cursor cursor = this.recuperaRegistrosLibre(sql);

		return cursor;

	}

}	

//Fin de la Clase
