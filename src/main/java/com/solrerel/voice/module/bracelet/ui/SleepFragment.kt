/*
 * Shows one day's sleep from sleepDay: a ring with deep plus light sleep, start and end times, and
 * awake time, each minute-style count divided by 60 and rounded half-up to one decimal. A chart
 * shows sleepHistory. Selecting a chart segment relabels the three fields and fills them from that
 * segment. Clearing the selection reads the current sleepDay value again to restore the day's
 * figures. Both streams come from a view model scoped to the host activity and are observed
 * against the view lifecycle.
 */
package com.solrerel.voice.module.bracelet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorretra.sdk_mrd2019.bean.read.SleepModel
import com.solrerel.voice.R
import com.solrerel.voice.databinding.FragmentSleepBinding
import com.solrerel.voice.module.bracelet.viewmodel.BraceletMainViewModel
import java.math.RoundingMode

class SleepFragment : Fragment() {

    /**
     * Activity-scoped, so the sleep data is shared with the host activity and its other fragments.
     */
    private val viewModel by lazy { ViewModelProvider(activity)[BraceletMainViewModel::class.java] }
    private val binding by lazy { FragmentSleepBinding.inflate(layoutInflater) }
    /**
     * The cast throws ClassCastException if the host is not a BraceletMainActivity.
     */
    private val activity by lazy { getActivity() as BraceletMainActivity }

    companion object {
        fun newInstance() = SleepFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupChartListener()
        observeData()
    }

    private fun observeData() {
        viewModel.sleepDay.observe(viewLifecycleOwner) { data -> updateSleepData(data) }

        viewModel.sleepHistory.observe(viewLifecycleOwner) { data -> updateChart(data) }
    }

    private fun updateSleepData(data: SleepModel) {
        val sum = data.sleepDeep + data.sleepLight
        // Progress is set before the zero check, so a day with no sleep also empties the ring.
        binding.sleepRingView.progress = sum

        if (sum == 0) {
            binding.sleepRingView.value = "--"
            binding.sleepRingView.setText(
                getString(R.string.str_deep_sleep_and_shallow_sleep, "--", "--")
            )
        } else {
            // Each figure is rounded on its own, so the parts can disagree with the total. With
            // deep 93 and light 93, the parts show 1.6 and 1.6 but the total shows 3.1 (186/60).
            binding.sleepRingView.value = (sum / 60.0).toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString()
            binding.sleepRingView.setText(getString(
                R.string.str_deep_sleep_and_shallow_sleep,
                (data.sleepDeep / 60.0).toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString(),
                (data.sleepLight / 60.0).toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString()
            ))
        }

        // A null or empty start time shows " - " instead of being formatted.
        if (data.getSleepStartTime() == null || data.sleepStartTime.isEmpty()) {
            binding.sleepStartText.text = " - "
        } else {
            binding.sleepStartText.text = viewModel.formatHourMinute(data.sleepStartTime)
        }

        if (data.sleepEndTime == null || data.sleepEndTime.isEmpty()) {
            binding.sleepEndText.text = " - "
        } else {
            binding.sleepEndText.text = viewModel.formatHourMinute(data.sleepEndTime)
        }

        // Awake time is always shown, so a value of 0 displays as "0.0".
        binding.sleepSoberText.text = (data.sleepAwake / 60.0).toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString()
    }
    private fun updateChart(data: List<SleepModel?>?) {
        // The nullable list is handed to the chart unchanged.
        binding.sleepChart.setChartData(data)
    }

    private fun setupChartListener() {
        // The chart reports the tapped segment, or null when the selection is cleared.
        binding.sleepChart.setListener { data -> onSleepSelected(data) }
    }

    private fun onSleepSelected(data: SleepModel?) {
        if (data == null) {
            binding.text1.setText(R.string.str_sleep_start)
            binding.text2.setText(R.string.str_sleep_end)
            binding.text3.setText(R.string.str_sleep_sober)

            // The day's values are re-read from the LiveData's current value. Before any day has
            // arrived, both times show " - " and awake shows "0.0".
            val sleepModel = viewModel.sleepDay?.getValue()
            if (sleepModel == null || sleepModel.sleepStartTime == null || sleepModel.sleepStartTime.isEmpty()) {
                binding.sleepStartText.text = " - "
            } else {
                binding.sleepStartText.text = viewModel.formatHourMinute(sleepModel.getSleepStartTime())
            }

            if (sleepModel == null || sleepModel.sleepEndTime == null || sleepModel.sleepEndTime.isEmpty()) {
                binding.sleepEndText.text = " - "
            } else {
                binding.sleepEndText.text = viewModel.formatHourMinute(sleepModel.sleepEndTime)
            }
            binding.sleepSoberText.text = ((sleepModel?.sleepAwake ?: 0) / 60.0).toBigDecimal().setScale(
                1, RoundingMode.HALF_UP).toString()
        } else {
            // sleep data type: 1 = deep, 2 = light, 3 = awake
            when (data.sleepDataType) {
                // The duration shown is the field that matches the segment type, e.g. sleepLight
                // 150 on a type 2 segment shows "2.5".
                1 -> {
                    binding.text1.setText(R.string.str_deep_sleep_start)
                    binding.text2.setText(R.string.str_deep_sleep_end)
                    binding.text3.setText(R.string.str_deep_sleep_duration)
                    binding.sleepSoberText.text = (data.sleepDeep / 60.0).toBigDecimal()
                        .setScale(1, RoundingMode.HALF_UP).toString()
                }

                2 -> {
                    binding.text1.setText(R.string.str_light_sleep_start)
                    binding.text2.setText(R.string.str_light_sleep_end)
                    binding.text3.setText(R.string.str_light_sleep_duration)
                    binding.sleepSoberText.text = (data.sleepLight / 60.0).toBigDecimal()
                        .setScale(1, RoundingMode.HALF_UP).toString()
                }

                3 -> {
                    binding.text1.setText(R.string.str_awake_sleep_start)
                    binding.text2.setText(R.string.str_awake_sleep_end)
                    binding.text3.setText(R.string.str_awake_sleep_duration)
                    binding.sleepSoberText.text = (data.sleepAwake / 60.0).toBigDecimal()
                        .setScale(1, RoundingMode.HALF_UP).toString()
                }

                else -> {}
            }
            // Start and end times come from the selected segment itself, not from the day summary.
            if (data.sleepStartTime == null || data.sleepStartTime.isEmpty()) {
                binding.sleepStartText.text = " - "
            } else {
                binding.sleepStartText.text = viewModel.formatHourMinute(data.sleepStartTime)
            }
            if (data.sleepEndTime == null || data.sleepEndTime.isEmpty()) {
                binding.sleepEndText.text = " - "
            } else {
                binding.sleepEndText.text = viewModel.formatHourMinute(data.sleepEndTime)
            }
        }
    }
}
