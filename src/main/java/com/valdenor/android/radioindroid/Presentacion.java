/*
 * Title screen showing an equalizer image, the app image and the app title. Each time it resumes,
 * it replays entrance animations: translatealpha on the equalizer, alpha on the app image and
 * scalerotate on the title. Its options menu comes from presentacion_menu. Exit finishes this
 * screen and its parent activity, and About opens the About screen.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class Presentacion extends Activity {
	
	ImageView imgecualizador;
	ImageView imageapp;
	TextView textoapp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);  
        Window w = getWindow();
        w.requestFeature(Window.FEATURE_LEFT_ICON);
	    setContentView(R.layout.presentacion);
	    w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
	    imgecualizador = (ImageView)findViewById(R.id.ImageViewEqualizer);
	    imageapp = (ImageView)findViewById(R.id.ImageViewApp);
	    textoapp = (TextView)findViewById(R.id.TextViewTituloApp);
	}
	

 @Override
 public void onRestart() {
		super.onRestart();  
 } 
 
 @Override
 public void onStart() {
	        super.onStart();
 } 
	
 @Override
 public void onResume() {
	        super.onResume();
	        this.RunAnimation();
 }
 
 @Override
	public void onConfigurationChanged(Configuration nuevaconfig) {
     super.onConfigurationChanged(nuevaconfig);
 }

     /**
      * Called from onResume, so every return to this screen replays the animations. reset and
      * clearAnimation make each one start over from its beginning instead of carrying on. Any
      * exception, such as a view not found in the layout, is swallowed and the screen stays still.
      */
     public void RunAnimation() {
    	 
    	 try {
         final Animation MyAnimation = AnimationUtils.loadAnimation(this, R.anim.scalerotate);
         final Animation TranslateAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
         final Animation SlideAnimation = AnimationUtils.loadAnimation(this, R.anim.translate);
         final Animation RotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
         final Animation TranslateAlphaAnimation2 = AnimationUtils.loadAnimation(this, R.anim.translatealpha);
         
         MyAnimation.reset();
         TranslateAlphaAnimation.reset();
         SlideAnimation.reset();
         RotateAnimation.reset();
         TranslateAlphaAnimation2.reset();
         
         imgecualizador.clearAnimation();
         imgecualizador.startAnimation(TranslateAlphaAnimation2);
         
         imageapp.clearAnimation();
         imageapp.startAnimation(TranslateAlphaAnimation);
         
         textoapp.clearAnimation();
         textoapp.startAnimation(MyAnimation);
    	 } catch (Exception e) { }
     }

    /**
     * Inflates the menu resource into the given menu; onCreateOptionsMenu returns true afterwards
     * so the menu is shown.
     */
    public void createoptionsmenu(Menu menu) {
    	
    	getMenuInflater().inflate(R.menu.presentacion_menu, menu);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        createoptionsmenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.exit:
            finish();
            // getParent is the activity this screen is embedded in, and finishing it closes the
            // container as well.
            getParent().finish();
        	return true;
        case R.id.about:
            Intent aboutIntent = new Intent(this, About.class);
            startActivity(aboutIntent);
        	return true;
        default:
        	return super.onOptionsItemSelected(item);
    }
    }
    
    @Override
    public void onDestroy() {
      super.onDestroy();
      destruyeObjetos();
    } 

    public void destruyeObjetos() {
    	 
     }

}
