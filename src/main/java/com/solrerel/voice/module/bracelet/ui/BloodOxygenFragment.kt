/*
 * Shows blood oxygen data from the view model shared with the hosting activity: the newest reading
 * on a ring gauge, a history chart, and average, lowest and highest fields. LiveData updates feed
 * the gauge and chart, and the chart's listener rewrites the gauge and fields when its range, data
 * or selection changes. The listener is attached before observing starts, so callbacks raised
 * while the chart handles the first delivered values already reach these views.
 */
package com.solrerel.voice.module.bracelet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorretra.sdk_mrd2019.bean.read.BoModel
import com.solrerel.voice.R
import com.solrerel.voice.databinding.FragmentBloodOxygenBinding
import com.solrerel.voice.module.bracelet.view.BoChartView
import com.solrerel.voice.module.bracelet.viewmodel.BraceletMainViewModel

class BloodOxygenFragment : Fragment() {

    /**
     * Resolved on first use and requires the host to be a BraceletMainActivity; any other host
     * makes the cast fail.
     */
    val mainActivity by lazy { activity as BraceletMainActivity }

    /**
     * Inflated once per fragment instance from the fragment's own inflater, and its root is what
     * onCreateView returns.
     */
    val binding by lazy { FragmentBloodOxygenBinding.inflate(layoutInflater) }

    /**
     * Scoped to the activity, so sibling fragments using the same provider share this instance and
     * its LiveData.
     */
    private val viewModel: BraceletMainViewModel by lazy {
        ViewModelProvider(mainActivity).get(
            BraceletMainViewModel::class.java
        )
    }

    companion object {
        fun newInstance() = BloodOxygenFragment()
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupChartListener()
        observeData()
    }

    private fun observeData() {
        viewModel.boLast.observe(viewLifecycleOwner) { model ->
            if (model.getboRate().isNullOrEmpty()) {
                // A null or empty rate counts as no reading: the gauge drops to zero and every
                // text field shows a placeholder.
                binding.crvBo.progress = 0
                binding.crvBo.setValue("--")
                binding.tvAverage.text = " - "
                binding.tvLowest.text = " - "
                binding.tvHighest.text = " - "
            } else {
                // The rate string is parsed and truncated, so "97.8" gives progress 97, while the
                // exact string is shown as the label.
                binding.crvBo.progress = model.getboRate().toFloat().toInt()
                binding.crvBo.setValue(model.getboRate())
                // Without chart data the latest reading fills all summary fields
                if (viewModel.boNum.value.isNullOrEmpty()) {
                    binding.tvAverage.text = model.getboRate()
                    binding.tvLowest.text = model.getboRate()
                    binding.tvHighest.text = model.getboRate()
                }
            }
        }
        // A full list replaces the chart's data, whereas a single test result below is appended to
        // it.
        viewModel.boNum.observe(viewLifecycleOwner) { list ->
            binding.boChart.setData(list)
        }
        viewModel.boTest.observe(viewLifecycleOwner) { model ->
            binding.boChart.addRecord(model)
        }
        viewModel.testStopped.observe(viewLifecycleOwner) {
            binding.refresh.finishRefresh()
        }
    }

    private fun setupChartListener() {
        binding.boChart.setListener(object : BoChartView.BoChartListener {
            override fun onRangeChanged(startTime: String, endTime: String) {
                binding.tvStartTime.text = startTime
                binding.tvEndTime.text = endTime
            }

            // Restores the summary layout that onItemSelected may have replaced; an empty list
            // keeps the previous values.
            override fun onDataChanged(list: ArrayList<BoModel>) {
                binding.lowestGroup.visibility = View.VISIBLE
                binding.divider2.visibility = View.VISIBLE
                binding.text1.setText(R.string.str_average)
                binding.text3.setText(R.string.str_highest)
                if (list.isNotEmpty()) {
                    val model = list.last()
                    binding.crvBo.progress = model.getboRate().toFloat().toInt()
                    binding.crvBo.setValue(model.getboRate())
                    binding.tvAverage.text = binding.boChart.getAverage()
                    binding.tvLowest.text = binding.boChart.getLowest()
                    binding.tvHighest.text = binding.boChart.getHighest()
                }
            }

            override fun onItemSelected(model: BoModel?) {
                // A null model means the selection was cleared, so the range summary is shown
                // again.
                if (model == null) {
                    binding.lowestGroup.visibility = View.VISIBLE
                    binding.divider2.visibility = View.VISIBLE
                    binding.text1.setText(R.string.str_average)
                    binding.text3.setText(R.string.str_highest)
                    binding.tvAverage.text = binding.boChart.getAverage()
                    binding.tvLowest.text = binding.boChart.getLowest()
                    binding.tvHighest.text = binding.boChart.getHighest()
                } else {
                    // A single point has no lowest value, so that group is hidden but keeps its
                    // space while the divider collapses, and the average and highest slots are
                    // relabelled to hold the point's time and rate.
                    binding.lowestGroup.visibility = View.INVISIBLE
                    binding.divider2.visibility = View.GONE
                    binding.text1.setText(R.string.str_time)
                    binding.text3.setText(R.string.str_blood_oxygen)
                    binding.tvAverage.text = viewModel.formatTime(model.getboDate())
                    binding.tvHighest.text = model.getboRate()
                }
            }
        })
    }
}
