/*
 * Shows the fixed layout activity_tafsir_del_warning and does nothing else.
 */
package ir.calvotra.quranpen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TafsirDelWarning extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tafsir_del_warning);

		
	}


}
