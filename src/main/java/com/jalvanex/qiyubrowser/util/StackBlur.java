/*
 * Blurs a bitmap with a stack blur, a two-pass approximation of a Gaussian blur. A horizontal pass
 * over each row fills separate red, green and blue arrays, then a vertical pass over each column
 * reads those arrays and writes the final pixels, keeping each pixel's original alpha. Each pass
 * keeps running weighted sums and a circular stack of 2*radius+1 entries, so the work per output
 * pixel does not grow with the radius, and pixels past an edge repeat the edge pixel.
 */
package com.jalvanex.qiyubrowser.util;

import android.graphics.Bitmap;

public class StackBlur {

    /**
     * When canReuseInBitmap is true the input is overwritten and returned, and it must be mutable
     * because setPixels is called on it; otherwise a mutable copy is blurred. A radius below 1
     * returns null, after any copy has been made.
     */
    public static Bitmap blurBitmap(Bitmap bitmap,int radius,boolean canReuseInBitmap){
        Bitmap resultBitmap;
        if(canReuseInBitmap){
            resultBitmap=bitmap;
        }
        else{
            resultBitmap=bitmap.copy(bitmap.getConfig(),true);
        }
        if(radius<1){
            return null;
        }
        int width=resultBitmap.getWidth();
        int height=resultBitmap.getHeight();
        int[] pixels=new int[width*height];
        resultBitmap.getPixels(pixels,0,width,0,0,width,height);
        int widthMinus1=width-1;
        int heightMinus1=height-1;
        int wh=width*height;
        // Window width; radius 2 gives 5.
        int divSum=(radius+radius+1);
        int[] r=new int[wh];
        int[] g=new int[wh];
        int[] b=new int[wh];
        int rSum;
        int gSum;
        int bSum;
        int x;
        int y;
        int i;
        int p;
        int yPivot;
        int yI;
        int yP;
        int[] vMin=new int[Math.max(width,height)];
        // The + binds before >>, so this is (divSum+1)/2 = radius+1, and squaring it gives the
        // total triangular weight: for radius 2 the weights 1,2,3,2,1 sum to 9 = 3*3.
        int divSum2=divSum+1>>1;
        divSum2*=divSum2;
        // Lookup from a weighted sum to its average; the largest sum is 255*divSum2, which stays
        // below the table size. For radius 2, a sum of 9*200 = 1800 maps to 200.
        int[] divtable=new int[divSum2*256];
        for(i=0;i<divSum2*256;i++){
            divtable[i]=i/divSum2;
        }
        // Circular buffer holding the r, g and b of each pixel currently in the window.
        int[][] stack=new int[divSum][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        // Weight of the centre pixel; weights fall by one per step away from it.
        int r1=radius+1;
        int routSum;
        int goutSum;
        int boutSum;
        int rinSum;
        int ginSum;
        int binSum;
        yI=0;
        yP=0;
        for(y=0; y<height; y++){
            rinSum=0;
            ginSum=0;
            binSum=0;
            routSum=0;
            goutSum=0;
            boutSum=0;
            rSum=0;
            gSum=0;
            bSum=0;
            // Primes the window for x = 0: offsets below 0 clamp to the first pixel and above the
            // end clamp to the last. Pixels at i <= 0, centre included, go into the out sums and
            // those at i > 0 into the in sums.
            for(i=-radius; i<=radius; i++){
                p=pixels[yI+Math.min(widthMinus1,Math.max(i,0))];
                sir=stack[i+radius];
                sir[0]=(p & 0xff0000)>>16;
                sir[1]=(p & 0x00ff00)>>8;
                sir[2]=(p & 0x0000ff);
                rbs=r1-Math.abs(i);
                rSum+=sir[0]*rbs;
                gSum+=sir[1]*rbs;
                bSum+=sir[2]*rbs;
                if(i>0){
                    rinSum+=sir[0];
                    ginSum+=sir[1];
                    binSum+=sir[2];
                }
                else{
                    routSum+=sir[0];
                    goutSum+=sir[1];
                    boutSum+=sir[2];
                }
            }
            stackpointer=radius;
            for(x=0; x<width; x++){
                // Writes the average for the current centre, then slides the window one pixel
                // right.
                r[yI]=divtable[rSum];
                g[yI]=divtable[gSum];
                b[yI]=divtable[bSum];
                // Removing the out sum drops one unit of weight from every pixel on the leaving
                // side; the oldest stack entry is then taken out of that sum and its slot reused.
                rSum-=routSum;
                gSum-=goutSum;
                bSum-=boutSum;
                stackstart=stackpointer-radius+divSum;
                sir=stack[stackstart%divSum];
                routSum-=sir[0];
                goutSum-=sir[1];
                boutSum-=sir[2];
                // Computed on the first row only and reused for every row: the column entering the
                // window, clamped to the last column.
                if(y==0){
                    vMin[x]=Math.min(x+radius+1,widthMinus1);
                }
                p=pixels[yP+vMin[x]];
                sir[0]=(p & 0xff0000)>>16;
                sir[1]=(p & 0x00ff00)>>8;
                sir[2]=(p & 0x0000ff);
                rinSum+=sir[0];
                ginSum+=sir[1];
                binSum+=sir[2];
                rSum+=rinSum;
                gSum+=ginSum;
                bSum+=binSum;
                stackpointer=(stackpointer+1)%divSum;
                // After the pointer advances, the new centre pixel moves from the in sums to the
                // out sums.
                sir=stack[(stackpointer)%divSum];
                routSum+=sir[0];
                goutSum+=sir[1];
                boutSum+=sir[2];
                rinSum-=sir[0];
                ginSum-=sir[1];
                binSum-=sir[2];
                yI++;
            }
            // yP tracks the start of the current row for reading entering pixels, while yI
            // advances one pixel at a time.
            yP+=width;
        }
        for(x=0; x<width; x++){
            rinSum=0;
            ginSum=0;
            binSum=0;
            routSum=0;
            goutSum=0;
            boutSum=0;
            rSum=0;
            gSum=0;
            bSum=0;
            // Starts radius rows above the top so Math.max(0, yP) repeats row 0 for the missing
            // rows.
            yP=-radius*width;
            for(i=-radius; i<=radius; i++){
                yI=Math.max(0,yP)+x;
                sir=stack[i+radius];
                sir[0]=r[yI];
                sir[1]=g[yI];
                sir[2]=b[yI];
                rbs=r1-Math.abs(i);
                rSum+=r[yI]*rbs;
                gSum+=g[yI]*rbs;
                bSum+=b[yI]*rbs;
                if(i>0){
                    rinSum+=sir[0];
                    ginSum+=sir[1];
                    binSum+=sir[2];
                }
                else{
                    routSum+=sir[0];
                    goutSum+=sir[1];
                    boutSum+=sir[2];
                }
                // yP stops advancing at the last row, so an image shorter than the window repeats
                // its bottom row instead of reading past the end.
                if(i<heightMinus1){
                    yP+=width;
                }
            }
            yI=x;
            stackpointer=radius;
            for(y=0; y<height; y++){
                // Keeps the original alpha byte and replaces red, green and blue with the blurred
                // averages.
                pixels[yI]=(0xff000000 & pixels[yI])|(divtable[rSum]<<16)|(divtable[gSum]<<8)|divtable[bSum];
                rSum-=routSum;
                gSum-=goutSum;
                bSum-=boutSum;
                stackstart=stackpointer-radius+divSum;
                sir=stack[stackstart%divSum];
                routSum-=sir[0];
                goutSum-=sir[1];
                boutSum-=sir[2];
                // vMin is reused here as the array offset of the entering row, clamped to the last
                // row; it holds max(width, height) entries, so it fits both passes, and each entry
                // is set at x == 0 before being read.
                if(x==0){
                    vMin[y]=Math.min(y+r1,heightMinus1)*width;
                }
                p=x+vMin[y];
                sir[0]=r[p];
                sir[1]=g[p];
                sir[2]=b[p];
                rinSum+=sir[0];
                ginSum+=sir[1];
                binSum+=sir[2];
                rSum+=rinSum;
                gSum+=ginSum;
                bSum+=binSum;
                stackpointer=(stackpointer+1)%divSum;
                sir=stack[stackpointer];
                routSum+=sir[0];
                goutSum+=sir[1];
                boutSum+=sir[2];
                rinSum-=sir[0];
                ginSum-=sir[1];
                binSum-=sir[2];
                yI+=width;
            }
        }
        // Writes the blurred pixels back into the bitmap being returned.
        resultBitmap.setPixels(pixels,0,width,0,0,width,height);
        return resultBitmap;
    }

}
