package com.bellevio.bellevio;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Build;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PackIMG {
	private static AssetManager assets = null;
	private String filename;
	private int[] offsets;
	private int[] sizes;
	private String[] names;	
	private int colIMG;
	private byte[] raw_data = null;
	
	public PackIMG(AssetManager ass, String fn, boolean in_memory) {
		try {
			assets = ass;
			filename = fn;
			
		    InputStream inputStream = assets.open(filename);
		    DataInputStream  bis = new DataInputStream(inputStream);
		    
		    // Taken before any read, so total is the full asset length and offsets count from the
		    // file start.
		    int total = bis.available();
		    
		    colIMG = bis.readUnsignedShort();
		    names = new String [colIMG];
		    offsets = new int [colIMG];
		    sizes = new int [colIMG];
		    
		    int len;
		    byte[] buf = new byte [256];
		    for(int i=0; i<colIMG; i++) {
		    	len = bis.readUnsignedByte();
		    	bis.readFully(buf, 0, len);		    	
		      	names[i] = new String(buf, 0, len, "Cp1251");
		    	bis.readFully(buf, 0, 4);
		      	offsets[i] = PackIMG.bytesToInt(buf, 0);
		      	
		      	if(i > 0) {
		      		// An entry's size is the gap to the next offset, so entries must be stored in
		      		// ascending offset order.
		      		sizes[i-1] = offsets[i] - offsets[i-1];
		      	}
		    }
		    
		    // The last entry runs to the end of the file, so its size is the byte count left after
		    // the header start; this relies on available() reporting the whole asset.
		    sizes[colIMG-1] = total - offsets[colIMG-1];
		    
		    if(in_memory) {
		    	// The buffer starts at the first image, so in-memory lookups subtract offsets[0]
		    	// from each offset.
		    	raw_data = new byte[total - offsets[0]];
		    	bis.readFully(raw_data);
		    }
		    bis.close();
		    
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }		
	}
	
	public int[][] get_offsets_and_sizes(String[] nams) {
		int[] noms = get_noms(nams);
		int len = nams.length;
		int[][] res = new int[len][2];
		
		for(int k=0; k < len; k++) {
			if(noms[k] < 0) continue; // a name the pack lacks keeps offset and size 0
			res[k][0] = offsets[noms[k]];
			res[k][1] = sizes[noms[k]];
		}
		
		return res;
	}
	
	/**
	 * Maps each requested name to its index in the pack, or -1 if absent; a name that occurs twice
	 * in the pack resolves to its first occurrence.
	 */
	private int[] get_noms(String[] nams) {
		int len = nams.length;
		int [] noms = new int[len];
		int col_found = 0;
		
		for(int n=0; n<len; n++) {
			noms[n] = -1;
		}
		
		for(int i=0; i<colIMG; i++) {
			for(int j=0; j<len; j++) {
				if(noms[j] == -1 && names[i].equals(nams[j])) {
					noms[j] = i;
					col_found++;
				} //if
				// Each request counts once, when it is first found, so the count reaches len only
				// once every name is found; the early exit only cuts the inner loop.
				if(col_found == len) {//все имена найдены
					break;
				}
			} //end of for(int j=0; j<len; j++)
		} //end of for(int i=0; i<colIMG; i++)
		
		return noms;
	}
	
	public Bitmap[] getImages(String[] nams, boolean mutable) {
		int[] noms = get_noms(nams);
		Bitmap [] res;
		
		if(raw_data == null) {
			res = getImagesFromFile(noms, mutable);
		} else {
			res = getImagesFromMemory(noms, mutable);
		}
		
		return res;
	}
	
	private Bitmap[] getImagesFromMemory(int[] noms, boolean mutable) {
		int len = noms.length;
		Bitmap [] res = new Bitmap[len];
		Options opts = null;
		
		// Before API 11 inMutable is unavailable, so the bitmap is decoded immutable and copied to
		// a mutable ARGB_8888 one below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mutable) {
            opts = new Options();
            opts.inMutable = mutable;
		}
		
		for(int i=0; i<len; i++) {
			int tmp = noms[i];
			if(tmp >= 0) {
				// A repeated name reuses the Bitmap already decoded, so both slots hold the same
				// object.
				for(int j=0; j<i; j++) {
					if(tmp == noms[j]) {
						res[i] = res[j];
						break;
					}
				}
				
				if(res[i]==null) {// если не повтор
					int offset = offsets[tmp] - offsets[0];
					int size = sizes[tmp];
					Bitmap tbmp;
					
					if(opts != null) {
						tbmp = BitmapFactory.decodeByteArray(raw_data, offset, size, opts);
					} else {
						tbmp = BitmapFactory.decodeByteArray(raw_data, offset, size);
					}
					
					//если старое устройство и нужен изменяемый
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mutable) {
						res[i] = tbmp.copy(Bitmap.Config.ARGB_8888, true);
						tbmp.recycle();
					} else {
						res[i] = tbmp;
					}
				} // if(res[i]==null)
			}
		}
		
		return res;
	}
	
	private Bitmap[] getImagesFromFile(int[] noms, boolean mutable) {
		int len = noms.length;
		int max_size = 0;
		int []mass_offsets = new int[len];// таблица offset картинок
		int []mass_offsets_ndx = new int[len];// таблица индексов картинок
		
		//получение смещений для отсортировки
		for(int i=0; i<len; i++) {
			if(noms[i] > -1) {
				mass_offsets[i] = offsets[noms[i]];
				mass_offsets_ndx[i] = i;
				if(max_size < sizes[noms[i]]) {
					max_size = sizes[noms[i]];
				}
			} else {
				mass_offsets_ndx[i] = -1;
				mass_offsets[i] = -1;
			}
		}
		
		// One buffer sized for the largest requested image is reused for every read.
		byte[] b = new byte[max_size + 1];
		
		// сортировка пузырьками, чтобы потом читать файл последовательно
		for(int j = 0; j<len; j++) {
			boolean sort = true;
			for(int i = 0; i<len-1; i++) {
				if(mass_offsets[i] > mass_offsets[i+1]) {
					int tmp = mass_offsets[i];
					mass_offsets[i] = mass_offsets[i+1];
					mass_offsets[i+1] = tmp;
					tmp = mass_offsets_ndx[i];
					mass_offsets_ndx[i] = mass_offsets_ndx[i+1];
					mass_offsets_ndx[i+1] = tmp;
					sort = false;
				}
			}
			
			if(sort) {
				break; //выходим сразу же если ничего не менялось
			}
		}
		
		Bitmap [] res = new Bitmap[len];
		Options opts = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mutable) {
            opts = new Options();
            opts.inMutable = mutable;
		}
		
		try {
			DataInputStream is = new DataInputStream(assets.open(filename));
			int size = 0;
			for(int i=0; i<len; i++) {//читаем бинарный файл
				int nm = mass_offsets_ndx[i];
				if(nm >= 0) {
					int col_skip = mass_offsets[i];
						
					if(i > 0) {	//надо из текущего вычесть размер предыдущего
						// Equal offsets mean the same image was requested twice; the earlier
						// bitmap is shared and the stream is not advanced.
						if(mass_offsets[i] == mass_offsets[i-1]) {
							res[nm] = res[mass_offsets_ndx[i-1]];
				
							continue; // если повтор копируем все что можно
						} else if(mass_offsets[i-1] > -1) {
							// The stream sits just past the previous image, so skip only the gap:
							// e.g. previous at 100 with size 50, current at 180, skip 30.
							col_skip -= mass_offsets[i-1] + size;
						}
					}
					
					is.skipBytes(col_skip);
					size = sizes[noms[nm]];
					is.readFully(b, 0, size);
					Bitmap tbmp;
					
					if(opts != null) {
						tbmp = BitmapFactory.decodeByteArray(b, 0, size,opts);
					} else {
						tbmp = BitmapFactory.decodeByteArray(b, 0, size);
					}
					
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mutable) { //если старое устройство и нужен изменяемый
						res[nm] = tbmp.copy(Bitmap.Config.ARGB_8888, true);
						tbmp.recycle();
					} else {
						res[nm] = tbmp;
					}
				}
			} //end of (int i=0; i<len; i++)
		
			is.close();
		
			return res;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Returns null when the asset cannot be opened or read.
		return null;
	}	
	
	/**
	 * Reads a big-endian 32-bit int; e.g. bytes 00 00 01 02 give 258.
	 */
	public static int bytesToInt (byte[] bytes,int offset) {
		return (bytes[offset  ] << 24 & 0xff000000) + (bytes[offset+1] << 16 & 0x00ff0000) +
			(bytes[offset+2] << 8 & 0x0000ff00) + (0x000000ff & bytes[offset+3]);
	}
	
	/**
	 * Writes val big-endian into the first four bytes, the inverse of bytesToInt.
	 */
	public static void intToBytes (byte [] bts,int val) {
		bts[0]= (byte)((val & 0xff000000) >>> 24);
		bts[1]= (byte)((val & 0x00ff0000) >>> 16);
		bts[2]= (byte)((val & 0x0000ff00) >>> 8 );
		bts[3]= (byte)(val & 0x000000ff);
	}
}
