package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import com.brivolio.mgd.ltzj2.R;

import java.lang.reflect.Field;

import org.junit.Test;

public class LayoutsTest extends AppTestBase {

	/** Every layout opens: its views' classes, drawables, colours and strings are all there. */
	@Test
	public void everyLayoutInflates() throws Exception {
		for (Field f : R.layout.class.getFields()) {
			assertNotNull(f.getName(), LayoutInflater.from(app).inflate(f.getInt(null), null));
		}
	}
}
