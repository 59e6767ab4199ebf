/*
 * An immutable set of four float scores: sur, expression, bonus and total. The constructor is
 * package-private and there are no setters, so code outside this package can only read the values.
 */
package com.valdara.karaoke.lib;

public final class Score {
    private float surScore;
    private float expressionScore;
    private float bonusScore;
    private float totalScore;

    Score(float surScore, float expressionScore, float bonusScore, float totalScore){
        this.surScore = Float.NaN;
        this.expressionScore = Float.NaN;
        this.bonusScore = Float.NaN;
        this.totalScore = Float.NaN;

        // Each field ends up holding its constructor argument, in the order sur, expression,
        // bonus, total.
        this.surScore = surScore;
        this.expressionScore = expressionScore;
        this.bonusScore = bonusScore;
        this.totalScore = totalScore;
    }

    public float getBonusScore() {
        return bonusScore;
    }

    public float getExpressionScore() {
        return expressionScore;
    }

    public float getSurScore() {
        return surScore;
    }

    public float getTotalScore() {
        return totalScore;
    }
}
