package com.braladex.fullholybibleniv;

final class ProgressUpdateRunnable7 implements Runnable {
    final Audio85678 activity;

    ProgressUpdateRunnable7(Audio85678 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.progressBar != null) {
                int position = this.activity.audioService.getPosition();
                // -1 means there is no position yet, so the text shows 0:00.
                if (position != -1) {
                    this.activity.progressBar.setProgress(position);
                    this.activity.setTimeText(Audio85678.access$3000(position));
                } else {
                    this.activity.progressBar.setProgress(position);
                    this.activity.setTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000L);
                    return;
                }
                return;
            }
            Audio85678.access$4000();
        }
    }
}
