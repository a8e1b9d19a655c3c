/*
 * Shows blood pressure data from the view model shared with the hosting activity: the newest
 * reading on a ring gauge with time, systolic and diastolic fields, plus a history chart. LiveData
 * updates feed the gauge and chart, and the chart's listener writes the newest or selected reading
 * back into the same gauge and fields. The gauge carries diastolic as primary and systolic as
 * secondary progress.
 */
package com.solrerel.voice.module.bracelet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorretra.sdk_mrd2019.bean.read.BpModel
import com.solrerel.voice.databinding.FragmentBloodPressureBinding
import com.solrerel.voice.module.bracelet.view.BpChartView
import com.solrerel.voice.module.bracelet.viewmodel.BraceletMainViewModel

class BloodPressureFragment : Fragment() {

    /**
     * Requires the host to be a BraceletMainActivity; the cast fails on first use otherwise.
     */
    private val mainActivity by lazy { activity as BraceletMainActivity }

    val binding by lazy { FragmentBloodPressureBinding.inflate(layoutInflater) }

    private val viewModel: BraceletMainViewModel by lazy {
        ViewModelProvider(mainActivity).get(
            BraceletMainViewModel::class.java
        )
    }

    companion object {
        fun newInstance() = BloodPressureFragment()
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

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The chart listener is set before observing, so callbacks raised while the chart handles the
     * first delivered data already update the views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupChartListener()
        observeData()
    }

    private fun observeData() {
        viewModel.bpLast.observe(viewLifecycleOwner) { model ->
            if (model.bpHp == 0 || model.bpLp == 0) {
                // A zero in either value is treated as no reading, so the gauge resets and every
                // field shows a placeholder.
                binding.crvBp.progress = 0
                binding.crvBp.setSecondaryProgress(0)
                binding.crvBp.setValue("- / -")
                binding.tvTime.text = " - "
                binding.tvSystolicBp.text = " - "
                binding.tvDiastolicBp.text = " - "
            } else {
                // For a reading of 120/80 the primary progress is 80, the secondary 120, and the
                // label reads "120/80".
                binding.crvBp.progress = model.bpLp
                binding.crvBp.setSecondaryProgress(model.bpHp)
                binding.crvBp.setValue("${model.bpHp}/${model.bpLp}")
                binding.tvTime.text = viewModel.formatTime(model.bpDate)
                binding.tvSystolicBp.text = model.bpHp.toString()
                binding.tvDiastolicBp.text = model.bpLp.toString()
            }
        }
        // The full history replaces the chart's data, while a single test result below is appended
        // to it.
        viewModel.bpNum.observe(viewLifecycleOwner){list ->
            binding.bpChart.setData(list)
        }
        viewModel.bpTest.observe(viewLifecycleOwner){ model ->
            binding.bpChart.addRecord(model)
        }
        // Stops the pull-to-refresh animation when the view model reports the measurement has
        // ended.
        viewModel.testStopped.observe(viewLifecycleOwner) {
            binding.refresh.finishRefresh()
        }
    }

    private fun setupChartListener() {
        binding.bpChart.setListener(object : BpChartView.BpChartListener {
            override fun onRangeChanged(startTime: String, endTime: String) {
                binding.tvStartTime.text = startTime
                binding.tvEndTime.text = endTime
            }

            override fun onDataChanged(list: ArrayList<BpModel>) {
                // An empty list leaves the gauge and fields as they were; otherwise the last entry
                // is displayed like a fresh reading.
                if (list.isNotEmpty()) {
                    val model = list.last()
                    binding.crvBp.progress = model.bpLp
                    binding.crvBp.setSecondaryProgress(model.bpHp)
                    binding.crvBp.setValue("${model.bpHp}/${model.bpLp}")
                    binding.tvTime.text = viewModel.formatTime(model.bpDate)
                    binding.tvSystolicBp.text = model.bpHp.toString()
                    binding.tvDiastolicBp.text = model.bpLp.toString()
                }
            }

            override fun onItemSelected(it: BpModel) {
                // The selected point overwrites the displayed reading; the parameter cannot be
                // null, so there is no path back to the newest reading here.
                binding.crvBp.progress = it.bpLp
                binding.crvBp.setSecondaryProgress(it.bpHp)
                binding.crvBp.setValue("${it.bpHp}/${it.bpLp}")
                binding.tvTime.text = viewModel.formatTime(it.bpDate)
                binding.tvSystolicBp.text = it.bpHp.toString()
                binding.tvDiastolicBp.text = it.bpLp.toString()
            }
        })
    }
}
