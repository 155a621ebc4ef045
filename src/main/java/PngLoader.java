/*
 * Rebuilds images from a packed resource and decodes them with Image.createImage. The first byte
 * gives the image count; each image is a run of chunks, each a 4-byte big-endian length, a 4-byte
 * type and that many data bytes plus four more, ending at the chunk typed "IDAT". The chunks are
 * copied after the 8 bytes of PNGheader and followed by the 12 bytes of PNGtrailer. On failure the
 * error is printed and the array is returned as filled so far, or null if the count was never
 * read.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class PngLoader{

 public Image[] loadImages(String imgPath){
	Image[] images = null;
	DataInputStream dis = null;
	try {

		 byte[] ch_size=new byte[1];
                 dis=new DataInputStream(getClass().getResourceAsStream(imgPath));
				   dis.read(ch_size, 0, 1);
		 
				   images = new Image[ch_size[0]];
			 
		 for (int n=0; n<ch_size[0]; n++){
			 byte[] PNGheader = {(byte)137,80,78,71,13,10, (byte)26,10};
			 byte[] PNGtrailer = {0,0,0,0,73, 69, 78, 68, -82, 66, 96,-126};//文件尾
			 int data_len = 0;
			 int data_len_sum = 0;

			 byte[][] head = new byte[4][4];
			 byte[][] CTYPE = new byte[4][4];
			 byte[][] DATA = new byte[4][4];
			 int i=0;
			  do{
	                head[i] = new byte[4];
	                dis.readFully(head[i], 0, 4);
	                data_len = readInt(0, head[i]);

	                CTYPE[i] = new byte[4];
	                dis.readFully(CTYPE[i], 0, 4);

	                DATA[i] = new byte[data_len+4];
	                dis.readFully(DATA[i], 0, data_len+4);

	                // Each chunk adds its data length plus 12: four length bytes, four type bytes
	                // and the four extra bytes read into DATA; chunks of 13 and 100 data bytes
	                // give 137 and a 157-byte buffer.
	                data_len_sum = data_len_sum + data_len + 12;
	                i++;
     		  }while(!(new String(CTYPE[i-1],0,CTYPE.length).equals("IDAT")));

	              byte[] png_get = new byte[8+data_len_sum+12];

	        	  int j=0;
		   
	              for ( i=0; i<8; i++){
	                png_get[j] = PNGheader[i];
	                j++;
	               }
		   
	                int k=0;
				   
		            do{
		              for ( i=0; i<4; i++){
		              		png_get[j] = head[k][i];
		              		j++;
		               		}
		              for ( i=0; i<4; i++){
		              		png_get[j] = CTYPE[k][i];
		              		j++;
		              	}
		              for ( i=0; i<DATA[k].length; i++){
		              		png_get[j] = DATA[k][i];
		              		j++;
		
		             		 }
		
		             		k++;
		
  			  }while(!(new String(CTYPE[k-1],0,CTYPE.length).equals("IDAT")));
		 
			   for ( i=0; i<12; i++){
				png_get[j] = PNGtrailer[i];
				j++;
			   }
		 
			   images[n] = Image.createImage(png_get,0,j);
			  System.gc();
			  }
		 
		 return images;
		 }catch (Exception err){
	System.out.println("CreatPng error: " + err);
	 }finally{
	try{ dis.close(); }catch (Exception err){}
	 }
	return images;

 }

 private int readInt(int offset, byte[] bdata){
	 return (((((((bdata[(0+offset)]&0xff)<<8) | (bdata[(1+offset)]&0xff))<<8) | (bdata[(2+offset)]&0xff))<<8) | (bdata[(3+offset)]&0xff));
 }
}
