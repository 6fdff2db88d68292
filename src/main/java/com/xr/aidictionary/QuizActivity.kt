package com.xr.aidictionary

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.dictionary.QuizQuestion
import quiz.QuizState

class QuizActivity : AppCompatActivity() {
    lateinit var feedbackText: TextView
    lateinit var scoreText: TextView
    lateinit var nextButton: Button

    fun getQuizState(): QuizState = TODO("contract")
    fun showQuestion(animate: Boolean): Unit = TODO("contract")
    fun showResults(): Unit = TODO("contract")
    fun showReview(): Unit = TODO("contract")
    fun highlightOptions(question: QuizQuestion, selectedIndex: Int, correct: Boolean): Unit = TODO("contract")
}
