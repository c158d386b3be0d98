package com.braladex.fullholybibleniv;

final class TrackErrorListener2 implements TrackListener {
   final Audio85737 activity;
   final AudioItem item;

   TrackErrorListener2(Audio85737 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void onTrackLoaded(TrackInfo2 trackInfo) {
      this.activity.loadTrackInfo(this.item, trackInfo);
   }

   /**
    * Codes -3 and -1 store the URL in lastBad7Html, and all other codes are ignored.
    */
   public final void onError(String url, int code) {
      switch(code) {
      case -3:
      case -1:
         this.activity.lastBad7Html = url;
         break;
      default:
         break;
      }
   }
}
