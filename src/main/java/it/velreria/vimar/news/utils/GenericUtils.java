/*
 * Static, stateless helpers for the news app: case normalising and trimming of strings, stream
 * copying and reading, HTTP downloads of images and files, and conversions between bitmaps and
 * byte arrays. Most network helpers catch I/O errors and signal failure by returning null or
 * false, so callers must check the result. Both downloadFile overloads buffer the whole body
 * through readBody, which stops at the advertised content length and rejects a body that ends
 * short of it.
 */
package it.velreria.vimar.news.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GenericUtils {
	
	/**
	 * Permette di rendere la prima lettera maiuscola e il resto del testo minuscolo
	 * @param toFormat stringa da formattare
	 * @return la stringa formattata in base al caso
	 */
	public static String normalizeCase(final String toFormat) {
        String result = null;

        try {
        	if (toFormat != null) {
                // Only strings longer than one character are split. A one-character or empty
                // string takes the else branch, so "x" becomes "X" and "" stays "". A null input
                // returns null.
                if (toFormat.length() > 1) {
                    // For example "rOMA" becomes "Roma". The case mapping follows the default
                    // locale.
                    result = toFormat.substring(0, 1).toUpperCase() + toFormat.substring(1).toLowerCase();
                } else {
                    result = toFormat.toUpperCase();
                }	
        	}
        } catch (final Exception ignored) {
        	
        }

        return result;
    }
	
	/**
	 * Permette di coppiare uno stream di dati da un inputstream a un outputstream
	 * @param is l'inputstream da leggere
	 * @param os l'outputstream sul quale scrivere
	 * @throws IOException se la lettura o la scrittura non riesce
	 */
	public static void CopyStream(final InputStream is, final OutputStream os) throws IOException {
        // Reads up to 1024 bytes per pass and writes exactly the number of bytes read. Neither
        // stream is flushed or closed here, so the caller owns both.
        final int buffer_size = 1024;
        final byte[] bytes = new byte[buffer_size];
        for (;;) 
        {
            final int count = is.read(bytes, 0, buffer_size);
            // A result of -1 means end of stream. A read that returns 0 simply loops again.
            if (count == -1) break;
            os.write(bytes, 0, count);
        }
    }
	
	/**
	 * Permette di recuperare attraverso l'url di una immagine questa come array di byte
	 * @param fileUrl url dell'immagine
	 * @return l'immagine come array di byte
	 */
	public static byte[] getUrlImageAsByteArray(final String fileUrl) {
		URL imageFileUrl;
		HttpURLConnection conn;
		InputStream is;
		Bitmap bitmap;
		byte[] rv = null;
		ByteArrayOutputStream baos;
		
		try {
			imageFileUrl = new URL(fileUrl);
		} catch (final MalformedURLException e) {
			// A malformed URL returns null at once, without opening any connection.
			return rv;
		}
		
		try {
			conn = (HttpURLConnection) imageFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();	
			
			is = conn.getInputStream();
			
			// The image is decoded and then re-encoded, so the returned bytes are always PNG,
			// whatever format the server sent. Data that cannot be decoded leaves bitmap null, and
			// the method returns null.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			
			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 0 has no effect on the output.
			if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
			
			if (bitmap != null) rv = baos.toByteArray();
		} catch (final IOException ignored) {}
		
		return rv;
	}
	
	/**
	 * Permette di convertire un byte array in una bitmap
	 * @param bitmapData il byte array da convertire
	 * @return la bitmap risultante
	 */
	public static Bitmap getByteArrayAsBitmap(final byte[] bitmapData) {
		Bitmap rv;
		if (bitmapData == null)
			rv = null;
		else {
			rv = null;
			try {
				// Catching Throwable means that even an OutOfMemoryError on a large image returns
				// null instead of propagating.
				rv = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
			} catch (final Throwable ignored) {
				
			}
		}
		
		return rv;
	}

	/**
	 * Permette di convertire una bitmap in byte array
	 * @param bitmap la bitmap da convertire
	 * @return il byte array risultato
	 */
	public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
		byte[] rv;
		if (bitmap == null)
			rv = null;
		else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the output is the full image and the quality argument 0 is not
			// used.
			bitmap.compress( Bitmap.CompressFormat.PNG,0, out);
			rv = out.toByteArray();
		}
		
		return rv;
	}
	
	/**
	 * Works like getBitmapAsByteArray, but the caller chooses the format and the quality (0 to
	 * 100). Lossless formats ignore the quality value. A null bitmap gives null.
	 */
	public static byte[] getBitmapAsCompressedByteArray(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
		byte[] rv;
		if (bitmap == null) {
			rv = null;
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress( compressFormat,quality, out);
			rv = out.toByteArray();
		}

		return rv;
	}
		

	
	/**
	 * Permette di convertire una stringa in array di byte
	 * @param string la stringa da convertire
	 * @return il byte array risultante
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] getStringAsByteArray(final String string) throws UnsupportedEncodingException {
		// Uses the platform default charset, so the declared UnsupportedEncodingException is never
		// thrown from this line. A null string throws NullPointerException.
		return string.getBytes();
	}
	
	/**
	 * Permette di convertire un byte array in stringa
	 * @param data il byte array da convertire
	 * @return la stringa risultato
	 */
	public static String getByteArrayAsString(final byte[] data) {
		// Also decodes with the default charset, unlike convertStreamToString, which reads as
		// UTF-8.
		return new String(data);
	}
	
	
	/**
     * To convert the InputStream to String we use the
     * BufferedReader.readLine()
     * method. We iterate until the BufferedReader return null
     * which means there's no more data to read. Each line will
     * appended to a StringBuilder and returned as String.
     * 
     * */
    public static String convertStreamToString(final InputStream is) throws IOException {
    	// A null stream yields an empty string, not null.
    	String rv = "";
    	
    	if (is != null) {
            final StringBuilder sb = new StringBuilder();
            String line;
 
            try {
                final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    // Every line gets "\n", the last one included, so "a\r\nb" becomes "a\nb\n"
                    // and all line endings come out the same.
                    sb.append(line).append("\n");
                }
            } finally {
                // The stream is closed even when reading fails, and the IOException still reaches
                // the caller.
                is.close();
            }
            rv = sb.toString();
        }
    	
    	return rv;
    }
    
    /**
     * Permette di scaricare un file e salvarlo in memoria interna
     * @param fileurl url del file da scaricare
     * @param ctx contesto nel quale ci troviamo
     * @return true se il download va a buon fine, false altrimenti
     */
    public static boolean downloadFile(final String fileurl, final Context ctx) {
     	// Saves the body into the app's private files directory, under the last path segment of
     	// the URL. Any I/O failure makes the method return false.
     	boolean rv = true;
    	
    	try {
        	final URL u = new URL(fileurl);
        	final URLConnection conn = u.openConnection();
        	// Both the connection and each read time out after CONN_TIMEOUT.
        	conn.setConnectTimeout(Constants.CONN_TIMEOUT);
        	conn.setReadTimeout(Constants.CONN_TIMEOUT);
        	// The value is -1 when the server gives no length, and readBody then reads until end
        	// of stream.
        	final int contentLength = conn.getContentLength();
        	
        	final DataInputStream stream = new DataInputStream(conn.getInputStream());
            
            final byte[] buffer;
            try {
            	// A body shorter than the advertised length makes readBody throw EOFException,
            	// which ends in the IOException catch and returns false.
            	buffer = readBody(stream, contentLength);
            } finally {
            	stream.close();
            }
            
            // For example ".../img/page.jpg" gives "page.jpg". Any query string after the last
            // slash stays in the name.
            final String path = fileurl.substring(fileurl.lastIndexOf("/")+1, fileurl.length());
            
            // Without an append flag, an existing file with the same name is overwritten.
            final FileOutputStream fout = ctx.openFileOutput(path, Context.MODE_WORLD_READABLE);
            final DataOutputStream dataOut = new DataOutputStream(fout);
            try {
            	dataOut.write(buffer);
            	dataOut.flush();
            } finally {
            	dataOut.close();
            }
            Log.i("Resources Deallocation", "Deallocating download file buffer: " + buffer.length + " bytes freed");
    	} catch(final FileNotFoundException e) {
    		rv = false;
    	} catch(final IOException e)
         {
           rv = false;
         }
    	
    	return rv;
    }
    
    /**
     * Permette di scaricare un file e salvarlo su disco
     * @param fileurl url del file da scaricare
     * @param outputFile oggetto file di salvataggio del file remoto
     * @return true se il download va a buon fine, false altrimenti
     */
    public static boolean downloadFile(final String fileurl, final File outputFile) {
     	// Starts as false and becomes true only after the file has been written. No timeouts are
     	// set on this path.
     	boolean rv = false;
    	
    	try {
        	final URL u = new URL(fileurl);
        	final URLConnection conn = u.openConnection();
        	final int contentLength = conn.getContentLength();
        	
        	// The body comes from u.openStream(), a request separate from conn, while the length
        	// it is checked against comes from conn.
        	final DataInputStream stream = new DataInputStream(u.openStream());
            
            final byte[] buffer = readBody(stream, contentLength);
            stream.close();
            
            final DataOutputStream fos = new DataOutputStream(new FileOutputStream(outputFile));
            fos.write(buffer);
            fos.flush();
            fos.close();
            rv = true;
    	} catch(final FileNotFoundException ignored) {
           
         }
    	catch(final IOException ignored) {
            
          }
    	
    	return rv;
    }
    
    /**
     * Accumulates the stream into memory in 1024-byte chunks. It stops once contentLength bytes
     * have arrived, or at end of stream when the length is negative. For example, a length of 2500
     * is reached on the third chunk. Bytes beyond the length that arrive in that same chunk are
     * kept.
     */
    private static byte[] readBody(final InputStream in, final int contentLength) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] chunk = new byte[1024];
        int count;
        while ((count = in.read(chunk)) != -1) {
            out.write(chunk, 0, count);
            if (contentLength >= 0 && out.size() >= contentLength) break;
        }
        // The stream ended before the advertised length, so the partial body is rejected.
        if (contentLength >= 0 && out.size() < contentLength) throw new EOFException();
        return out.toByteArray();
    }
    
    /**
     * Permette di ridimensionare una immagine passando gli estremi desiderati
     * @param image2resize immagine da ridimensionare
     * @param newWidth larghezza nuova image
     * @param newHeight altezza nuova immagine
     * @return bitmap ridimensionata
     */
    public static Bitmap resizeImage(final Bitmap image2resize, final int newWidth, final int newHeight) {
    	Bitmap resized = null;
    	
    	// A null image or a zero width or height returns null instead of a bitmap.
    	if (image2resize != null && newWidth != 0 && newHeight != 0) {
    		//recupero la dimensione originale
    		final int imgWidth = image2resize.getWidth();
        	final int imgHeight = image2resize.getHeight();
        	
        	//calcolo lo scale factor usando le dimensioni di origine e destinazione
        	final float scaleWidth = ((float) newWidth) / imgWidth;
        	final float scaleHeight = ((float) newHeight) / imgHeight;
        	
        	//creo una matrice con le dimensioni aggiustate
        	final Matrix matrix = new Matrix();
        	matrix.postScale(scaleWidth, scaleHeight);
        	
        	//resizo l'immagine
        	//true per il filtro
        	resized = Bitmap.createBitmap(image2resize, 0, 0, image2resize.getWidth(), 
        								image2resize.getHeight(), matrix, true);
    	}
    	
    	return resized;
    }
    
    /**
     * Taglia una stringa in modo da fare entrare i puntini se la stringa supera un tot
     * @param s stringa di cui effettuare il taglio
     * @param limit limite di taglio
     * @param ellipsize true se aggiungere i puntini, false altrimenti
     * @return la stringa tagliata
     */
    public static String cutString(final String s, final int limit, final boolean ellipsize) {
    	// The limit counts characters before the dots, so an ellipsized result can be limit+3
    	// long. For example "Notizie" with limit 4 gives "Noti...". A null string gives "".
    	String rv;
    	if (s != null) {
	    	if (s.length() > limit) {
	    		if (ellipsize)
	    			rv = s.substring(0, limit) + "...";
	    		else
	    			rv = s.substring(0, limit);
	    	} else
	    		rv = s;
    	} else
    		rv = "";
    	
    	return rv;
    }
    
    /**
	 * Permette di scaricare una immagine
	 * @param link url dell'immagine
	 * @return la bitmap scaricata, null in caso di errore
	 */
	public static Bitmap downloadImage(final String link) {
		// Uses no timeouts. A missing resource, any other I/O error, or data that cannot be
		// decoded all return null.
		Bitmap rv = null;
		try {
			final URL u = new URL(link);
			final InputStream is = u.openStream();
			rv =  BitmapFactory.decodeStream(is);
			is.close();
		} catch(final FileNotFoundException ignored) {
	           
	    } catch(final IOException ignored) {
	            
	    }
		
		return rv;
	}
    
    /**
	 * Permette di sostituire i caratteri accentati non convertiti 
	 * con i caratteri standard
	 * @param s stringa di cui effettuare la sostituzione
	 * @return la stringa con i caretteri accentati corretti
	 */
	public static String graveCharacterCorrector(final String s) {
		// Only these five lowercase grave-accent entities are replaced. Uppercase forms and other
		// entities stay as they are, and a null string throws NullPointerException.
		return s.replace("&agrave;", "\u00e0").replace("&egrave;", "\u00e8").
				replace("&igrave;", "\u00ec").replace("&ograve;", "\u00f2").
				replace("&ugrave;", "\u00f9");
	}
}
