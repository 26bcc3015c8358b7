package crown.heart.emoji.camera.tools.entity.inter;

public interface EffectHost {
    interface OnStateListener {
        void onState(int page);
    }

    interface OnChangeListener {
    }
}
