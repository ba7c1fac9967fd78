package ru.raltenor.discounts.ux.base;

/**
 * Интерфейс для реализации анимации обновления чегото (например данных)
 */
public interface RefreshAnimation {
    /**
     * Типы отображаемой анимации на экране
     */
    enum AnimationType {
        /**
         * Each type is tracked separately, so one screen can run the progress bar and a custom
         * view independently.
         */
        PROGRESS_BAR,
        CUSTOM_VIEW,

    }

    /**
     * Слушатель эвентов окончания анимации
     */
    interface OnRefreshStateChangeListener {
        /**
         * errorCode is passed through unchanged; its meaning is left to the implementation.
         */
        public void animationStoppedWithError(AnimationType animationType, Object errorCode);

        public void animationStopped(AnimationType animationType);

        public void animationStarted(AnimationType animationType);

    }

    /**
     * Устанавливает слушателя для событий анимации
     */
    public void setOnRefreshStateChangeListener(OnRefreshStateChangeListener listener);

    /**
     * Запустить анимацию
     *
     */
    public void startRefreshAnimation(AnimationType animationType);

    /**
     * Остановить анимацию
     */
    public void stopRefreshAnimation(AnimationType animationType);

    /**
     * Остановить анимацию аварийным завершением
     */
    public void stopRefreshAnimationWithError(AnimationType animationType, Object errorCode);

    /**
     * Запущена ли анимация
     */
    public boolean isRefreshAnimationStarted(AnimationType animationType);
}
