/*
 * RecyclerView adapters for survey answers. Each one builds its option views in code and wraps
 * them in OptionHolder. The single- and multiple-choice adapters keep the current selection
 * themselves and derive isChecked again on every bind, so recycled views show the right state.
 * Every tap sends the caller only the tapped id, never the full selection, so the caller must keep
 * its own answer.
 */
package com.renrafen.vending.ui.survey

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.ui.survey.model.SurveyMultipleOptionsModel

/** Holds one option view. */
class OptionHolder<T : TextView>(val view: T) : RecyclerView.ViewHolder(view)

/** A question's options to pick one of; a tap passes the option's id. */
class SurveySingleChoiceAdapter(private val answers: MutableList<SurveyMultipleOptionsModel>, private val onClick: (Int?) -> Unit) :
    RecyclerView.Adapter<OptionHolder<RadioButton>>() {
    /**
     * The one chosen answer id; null until the first tap.
     */
    private var selected: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionHolder(RadioButton(parent.context))
    override fun getItemCount() = answers.size
    override fun onBindViewHolder(holder: OptionHolder<RadioButton>, position: Int) = with(holder.view) {
        val answer = answers[position]
        text = answer.answerText
        isChecked = answer.answerId == selected
        // Storing the id first makes later binds of this row show it checked.
        setOnClickListener { selected = answer.answerId; onClick(answer.answerId) }
    }
}

/** A question's options to pick up to maxAnswers of; a tap passes the option's id. */
class SurveyMultipleChoiceAdapter(private val answers: MutableList<SurveyMultipleOptionsModel>, private val maxAnswers: Int?, private val onClick: (Int?) -> Unit) :
    RecyclerView.Adapter<OptionHolder<CheckBox>>() {
    /**
     * A set, so each id counts once; its size is checked against maxAnswers.
     */
    private val selected = mutableSetOf<Int?>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionHolder(CheckBox(parent.context))
    override fun getItemCount() = answers.size
    override fun onBindViewHolder(holder: OptionHolder<CheckBox>, position: Int) = with(holder.view) {
        val answer = answers[position]
        text = answer.answerText
        isChecked = answer.answerId in selected
        setOnClickListener {
            // Tapping a chosen row removes it. A null maxAnswers means no limit. At the limit the
            // CheckBox has already toggled itself on click, so notifyItemChanged rebinds the row
            // to uncheck it, and the caller is not told. For example, with maxAnswers 2 and two
            // picked, a third tap is undone.
            if (answer.answerId in selected) selected.remove(answer.answerId)
            else if (selected.size < (maxAnswers ?: Int.MAX_VALUE)) selected.add(answer.answerId)
            else return@setOnClickListener notifyItemChanged(holder.bindingAdapterPosition)
            // Reached for both adding and removing, so the caller gets a toggle, not a new
            // selection.
            onClick(answer.answerId)
        }
    }
}

/** NPS grades (1 to 10) to pick one of. */
class SurveyNPSAdapter(private val grades: List<Int>, private val onClick: (Int?) -> Unit) : RecyclerView.Adapter<OptionHolder<TextView>>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionHolder(TextView(parent.context))
    override fun getItemCount() = grades.size
    override fun onBindViewHolder(holder: OptionHolder<TextView>, position: Int) = with(holder.view) {
        text = grades[position].toString()
        // Sends the grade value, not its position.
        setOnClickListener { onClick(grades[position]) }
    }
}
