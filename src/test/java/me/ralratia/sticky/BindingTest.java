/*
 * Loads each class in the databinding source folder by its file name, calls its static
 * inflate(LayoutInflater) through reflection with the app theme applied, and requires a non-null
 * result.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Every binding class finds the views it names, of its types, in the layout it inflates. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    @Test
    public void everyLayoutHoldsTheViewsOfItsBinding() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // The path is relative, so the test must run with the module folder as its working
        // directory.
        File dir = new File("src/main/java/me/ralratia/sticky/databinding");
        for (String name : dir.list()) {
            Class<?> binding = Class.forName("me.ralratia.sticky.databinding." + name.replace(".java", ""));
            try {
                assertNotNull(binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater));
            } catch (java.lang.reflect.InvocationTargetException e) {
                // The reflective call wraps the binding's own exception; unwrapping it and naming
                // the file shows which layout failed.
                throw new AssertionError(name, e.getCause());
            }
        }
    }
}
