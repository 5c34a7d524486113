package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links Radio86643 to the audio service and, on connect, makes both sides use the same playlist.
 */
final class RadioServiceConnection implements ServiceConnection {
   final Radio86643 radio;

   RadioServiceConnection(Radio86643 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder that returns an AudioService, otherwise the cast
      // throws.
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceConnected = true;
      this.radio.updateNowPlaying();
      // Playback of this playlist that the service left paused blinks its time as soon as the
      // connection is made.
      if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
         this.radio.startTimeBlink();
      }

      if(this.radio.playlist != null && this.radio.audioService != null) {
         // Adopt the service's playlist if it holds one, otherwise hand ours over.
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         // A null or empty service playlist counts as none, so the activity's playlist is handed
         // over instead. Otherwise the service's playlist replaces ours only when it holds the
         // same tracks.
         if(servicePlaylist != null && servicePlaylist.getSize() != 0) {
            if(this.radio.playlist.hasSameTracks(servicePlaylist)) {
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.applyPlaylist();
               this.radio.audioService.setRepeatMode(RepeatMode.OFF);
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.applyPlaylist();
            this.radio.audioService.setRepeatMode(RepeatMode.OFF);
         }

         // The pending sync is applied only after the playlists agree.
         if(this.radio.playbackSyncPending) {
            this.radio.updateListAdapter(this.radio.getListView());
            this.radio.updateNowPlaying();
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceConnected = false;
   }
}
