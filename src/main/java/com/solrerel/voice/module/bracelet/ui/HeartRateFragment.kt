/*
 * Shows the current heart rate on a ring view, a chart of readings, and average, lowest and
 * highest values, fed by four LiveData streams from a view model shared with the host activity.
 * The chart listener rewrites the summary labels depending on whether a chart point is selected,
 * and also when the chart reports new data. The measure button's own text is the only measuring
 * flag. A click compares that text to decide between sending the start or stop command. The
 * testStopped observer sets the text back, which re-arms the start branch.
 */
package com.solrerel.voice.module.bracelet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorretra.sdk_mrd2019.Lorretra
import com.lorretra.sdk_mrd2019.bean.read.HeartModel
import com.solrerel.voice.R
import com.solrerel.voice.databinding.FragmentHeartRateBinding
import com.solrerel.voice.module.bracelet.view.HrChartView
import com.solrerel.voice.module.bracelet.viewmodel.BraceletMainViewModel

class HeartRateFragment : Fragment() {

    /**
     * Scoped to the host activity, so every fragment of that activity shares this view model; it
     * is first touched in observeData, after the view exists.
     */
    private val viewModel by lazy { ViewModelProvider(activity)[BraceletMainViewModel::class.java] }
    /**
     * Inflated once and reused, so onCreateView returns the same root view each time it is called.
     */
    private val binding by lazy { FragmentHeartRateBinding.inflate(layoutInflater) }
    /**
     * The cast throws ClassCastException if the fragment is hosted by any other activity type.
     */
    private val activity: BraceletMainActivity by lazy { getActivity() as BraceletMainActivity }

    companion object {
        fun newInstance() = HeartRateFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached before the observers start delivering data into the chart and
        // labels.
        setupListeners()
        observeData()
    }

    private fun observeData() {
        // These observers are bound to the view's lifecycle, not the activity's.
        viewModel.heartLast.observe(viewLifecycleOwner) { data ->
            updateHeartRate(data)
        }

        viewModel.heartNum.observe(viewLifecycleOwner) { data ->
            updateChart(data)
        }

        viewModel.heartTest.observe(viewLifecycleOwner) { data ->
            updateMeasuring(data)
        }

        viewModel.testStopped.observe(viewLifecycleOwner) { stopped ->
            resetMeasureState(stopped)
        }
    }

    private fun updateHeartRate(data: HeartModel) {
        // A heart rate of 0 is treated as no reading, so the ring and all three summary fields
        // show dashes.
        if (data.heartRate == 0) {
            binding.crvHr.progress = 0
            binding.crvHr.value = "--"
            binding.tvAverageHr.text = " - "
            binding.tvLowestHr.text = " - "
            binding.tvHighestHr.text = " - "
        } else {
            binding.crvHr.progress = data.heartRate
            binding.crvHr.value = data.heartRate.toString()

            // The summary is filled from this single reading only when there is no chart history;
            // e.g. an empty heartNum and a rate of 72 set average, lowest and highest all to 72.
            // Otherwise the chart's statistics are left in place.
            val heartList = viewModel.heartNum.value
            if (heartList.isNullOrEmpty()) {
                binding.tvAverageHr.text = data.heartRate.toString()
                binding.tvLowestHr.text = data.heartRate.toString()
                binding.tvHighestHr.text = data.heartRate.toString()
            }
        }
    }

    private fun updateChart(data: List<HeartModel>) {
        binding.hrChart.setData(data)
    }

    /**
     * Each live measurement sample switches the button to stop, shows the sample on the ring and
     * appends it to the chart.
     */
    private fun updateMeasuring(data: HeartModel) {
        binding.btnMeasure.setText(R.string.str_stop)
        binding.crvHr.progress = data.heartRate
        binding.crvHr.value = data.heartRate.toString()
        binding.hrChart.addHeartModel(data)
    }

    /**
     * Whatever value is emitted, the pull-to-refresh is finished and the button text goes back to
     * measure, so the next click takes the start branch.
     */
    private fun resetMeasureState(stopped: Boolean) {
        binding.refresh.finishRefresh()
        binding.btnMeasure.setText(R.string.str_measure)
    }

    private fun setupListeners() {
        binding.btnMeasure.setOnClickListener { v -> onMeasureClick(v) }

        binding.hrChart.setListener(object : HrChartView.ChartListener {
            override fun onRangeChanged(startTime: String?, endTime: String?) {
                binding.tvStartTime.text = startTime
                binding.tvEndTime.text = endTime
            }

            override fun onPointSelected(selHeart: HeartModel?) {
                // A null point means the selection was cleared, so the summary layout and the
                // chart-wide statistics are restored.
                if (selHeart == null) {
                    binding.ll1.visibility = View.VISIBLE
                    binding.text4.visibility = View.VISIBLE

                    binding.text1.setText(R.string.str_average_heart_rate)
                    binding.text3.setText(R.string.str_highest_heart_rate)

                    binding.tvAverageHr.text = binding.hrChart.getAverageHr().toString()
                    binding.tvLowestHr.text = binding.hrChart.getLowestHr().toString()
                    binding.tvHighestHr.text = binding.hrChart.getHighestHr().toString()
                } else {
                    // For a selected point the fields are reused: text1/tvAverageHr show the time,
                    // and text3/tvHighestHr show that point's rate. tvLowestHr is not updated here
                    // because its row is hidden.
                    binding.ll1.visibility = View.INVISIBLE
                    binding.text4.visibility = View.GONE

                    binding.text1.setText(R.string.str_time)
                    binding.text3.setText(R.string.str_heart_rate)

                    binding.tvAverageHr.text = viewModel.formatTime(selHeart.heartDate)
                    binding.tvHighestHr.text = selHeart.heartRate.toString()
                }
            }

            // The average/highest layout is always restored. An empty list leaves the ring and the
            // values as they were.
            override fun onDataChanged(list: ArrayList<HeartModel>) {
                binding.ll1.visibility = View.VISIBLE
                binding.text4.visibility = View.VISIBLE

                binding.text1.setText(R.string.str_average_heart_rate)
                binding.text3.setText(R.string.str_highest_heart_rate)

                if (list.isNotEmpty()) {
                    val item = list.last()
                    binding.crvHr.progress = item.heartRate
                    binding.crvHr.value = item.heartRate.toString()

                    binding.tvAverageHr.text = binding.hrChart.getAverageHr().toString()
                    binding.tvLowestHr.text = binding.hrChart.getLowestHr().toString()
                    binding.tvHighestHr.text = binding.hrChart.getHighestHr().toString()
                }
            }

        })
    }

    fun onMeasureClick(v: View?) {
        // setHrTest(2) starts a heart rate measurement, setHrTest(0) stops it
        if (getString(R.string.str_measure) == binding.btnMeasure.text) {
            binding.btnMeasure.setText(R.string.str_stop)
            binding.crvHr.setValue("--")
            binding.ll1.visibility = View.VISIBLE
            binding.text4.visibility = View.VISIBLE
            binding.text1.setText(R.string.str_average_heart_rate)
            binding.text3.setText(R.string.str_highest_heart_rate)
            binding.tvAverageHr.text = " - "
            binding.tvLowestHr.text = " - "
            binding.tvHighestHr.text = " - "

            viewModel.sendData(Lorretra.getMrdSend().setHrTest(2).datas)
        } else {
            viewModel.sendData(Lorretra.getMrdSend().setHrTest(0).datas)
        }
    }

    override fun onPause() { super.onPause() }
    override fun onStop() { super.onStop() }
    override fun onDestroy() {
        super.onDestroy()
        // The binding was created in onCreateView, so this call releases the chart's bitmaps
        // without inflating a new view.
        binding.hrChart.recycleBitmaps()
    }
    override fun onResume() { super.onResume() }
}
