package com.bellevio.bellevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** PackIMG finds each named image in the pack, read from the asset file or from memory. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackIMGTest {
	@Test
	public void imagesAreReadByNameFromFileAndMemory() {
		AssetManager am = RuntimeEnvironment.getApplication().getAssets();
		PackIMG file = new PackIMG(am, "PICS.bin", false);
		PackIMG mem = new PackIMG(am, "PICS.bin", true);
		// out of pack order, a name the pack lacks, a repeat; fon2.jpg is the pack's last entry
		String[] names = {"fon2.jpg", "none.png", "rubah.png", "fon2.jpg", "man_shadow.png"};
		Bitmap[] f = file.getImages(names, false);
		Bitmap[] m = mem.getImages(names, true);

		assertNull(f[1]);
		assertNull(m[1]);
		// A repeated name yields the same Bitmap object, not a second decode.
		assertSame(f[0], f[3]);
		assertSame(m[0], m[3]);
		// each image read alone (one skip from the start of the file) is the one read in the mix
		for (int i : new int[]{0, 2, 4}) {
			Bitmap alone = file.getImages(new String[]{names[i]}, false)[0];
			assertTrue(names[i], alone.sameAs(f[i]));
			assertTrue(names[i], alone.sameAs(m[i]));
		}
		// and it is the named one: the tile back is pure black, for redraw_dmns to recolour
		assertEquals(Color.BLACK, f[2].getPixel(f[2].getWidth() / 2, f[2].getHeight() / 2));
		// Only m was asked for with true; redraw_dmns needs a mutable bitmap to draw on.
		assertTrue(m[2].isMutable());
	}

	@Test
	public void aNameThePackHoldsTwiceLeavesLaterNamesFound() throws Exception {
		PackIMG pack = new PackIMG(RuntimeEnvironment.getApplication().getAssets(), "PICS.bin", false);
		int[] fon2 = pack.get_offsets_and_sizes(new String[]{"fon2.jpg"})[0];
		Field names = PackIMG.class.getDeclaredField("names");
		names.setAccessible(true);
		((String[]) names.get(pack))[1] = "man_shadow.png"; // the pack's first name, twice
		// A name held twice earlier in the pack must not shift the offsets found for later names.
		assertArrayEquals(fon2, pack.get_offsets_and_sizes(new String[]{"man_shadow.png", "fon2.jpg"})[1]);
	}
}
