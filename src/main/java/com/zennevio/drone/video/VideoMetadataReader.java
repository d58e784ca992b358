/*
 * Reads a video file's rotation, width and height through MediaMetadataRetriever, returning 0 for
 * any value that cannot be read.
 */
package com.zennevio.drone.video;

import android.media.MediaMetadataRetriever;

public class VideoMetadataReader {

    private MediaMetadataRetriever retriever;

    public VideoMetadataReader(String filename) {
        // Errors are swallowed, so a reader for a bad path still exists and every getter returns
        // 0.
        try{
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filename);
        }catch(Exception e){
        }
    }

    public int getRotation() {
        int out = 0;
        try{
            String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // extractMetadata returns null for an absent key, parseInt then throws, and out stays
            // 0.
            out = Integer.parseInt(r);
        }catch(Exception e){
            e.printStackTrace();
        }
        return out;
    }

    public int getWidth() {
        int out = 0;
        try{
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            out = Integer.parseInt(w);
        }catch(Exception e){
            e.printStackTrace();
        }
        return out;
    }

    public int getHeight() {
        int out = 0;
        try{
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            out = Integer.parseInt(h);
        }catch(Exception e){
            e.printStackTrace();
        }
        return out;
    }

    public void release() {
        try{
            if(retriever != null) {
                retriever.release();
            }
        }catch(Throwable t){
            // Any throwable from release propagates unchanged, checked or not, without a throws
            // clause.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so nothing has to be declared, while
        // the erased cast lets the original throwable through.
        throw (T) thrown;
    }
}
