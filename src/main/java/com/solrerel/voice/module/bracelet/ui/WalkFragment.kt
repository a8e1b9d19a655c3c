/*
 * Shows step count, distance and calories from the activity-shared BraceletMainViewModel in a ring
 * view, three number labels and a step chart. The distance-unit observer relabels and recomputes
 * the realtime figures, sportTarget sets the ring's maximum, stepRealtime refreshes ring and
 * labels, and stepHistory fills the chart. Selecting a chart entry shows it in the labels, and
 * clearing the selection falls back to the realtime reading. Each path divides stepMileage by 1000
 * for kilometres or 1609.34 for miles and truncates to one decimal.
 */
package com.solrerel.voice.module.bracelet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.solrerel.voice.R
import com.solrerel.voice.databinding.FragmentWalkBinding
import com.solrerel.voice.entity.StepBean
import com.solrerel.voice.module.bracelet.view.StepChartView
import com.solrerel.voice.module.bracelet.viewmodel.BraceletMainViewModel
import java.math.BigDecimal
import java.math.RoundingMode

class WalkFragment : Fragment() {
    /**
     * Resolved by casting the host on first use; the view model below is scoped to that activity,
     * so the activity and this fragment share one instance.
     */
    private val activity: BraceletMainActivity by lazy {
        getActivity() as BraceletMainActivity
    }
    private val binding by lazy {
        FragmentWalkBinding.inflate(layoutInflater)
    }
    private val viewModel: BraceletMainViewModel by lazy {
        ViewModelProvider(activity)[BraceletMainViewModel::class.java]
    }

    companion object {
        fun create(): WalkFragment {
            return WalkFragment()
        }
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setChartListener()
        observeViewModel()
    }

    private fun observeViewModel() {
        with(viewModel) {
            // Observers use the fragment's view lifecycle and are removed when the view is destroyed.
            braceletInfo.ldDistanceUnit.observe(viewLifecycleOwner, WalkChangeObserver {
                val distanceUnit = it as Int?
                updateDistanceUnit(distanceUnit)
            })

            sportTarget.observe(viewLifecycleOwner, WalkChangeObserver {
                val data = it as Int
                updateMaxProgress(data)
            })

            stepRealtime.observe(viewLifecycleOwner, WalkChangeObserver {
                val data = it as StepBean
                updateStepDisplay(data)
            })

            stepHistory.observe(viewLifecycleOwner, WalkChangeObserver {
                val data = it as List<StepBean>
                updateStepList(data)
            })
        }
    }

    /**
     * Unit 0 means kilometres, any other value miles; the label changes at once, while the figures
     * are recomputed only if a realtime reading exists.
     */
    private fun updateDistanceUnit(distanceUnit: Int?) {
        if (distanceUnit == 0) {
            binding.text2.setText(R.string.str_km)
        } else {
            binding.text2.setText(R.string.str_mi)
        }
        viewModel.stepRealtime.value?.let { stepBean ->
            // Metres per kilometre or per mile
            val divider: Float = if (distanceUnit == 0) {
                1000.0f
            } else {
                1609.34f
            }
            val stepNum = stepBean.stepNum
            // Metres are divided and truncated to one decimal, e.g. 2550 gives 2.5 km or, since
            // 2550 / 1609.34 is about 1.58, 1.5 mi. Going through toString keeps the float's
            // printed digits: 2300 / 1000 prints as 2.3, whereas the float's exact binary value,
            // just under 2.3, would truncate to 2.2.
            val stepMileage =
                BigDecimal((stepBean.stepMileage / divider).toString()).setScale(
                    1,
                    RoundingMode.DOWN
                )
            val stepCalorie = stepBean.stepCalorie
            binding.crvStep.value = stepNum.toString()
            binding.crvStep.progress = stepBean.stepNum
            // The format string receives the truncated distance and then the calories.
            binding.crvStep.text =
                getString(
                    if (distanceUnit == 0) {
                        R.string.str_km_and_kilocalorie
                    } else {
                        R.string.str_mi_and_kilocalorie
                    },
                    stepMileage,
                    stepCalorie
                )
            binding.tvStepNum.text = stepNum.toString()
            binding.tvStepMileage.text = stepMileage.toString()
            binding.tvStepCalorie.text = stepCalorie.toString()
        }

    }

    /**
     * The step target becomes the ring's maximum, the scale for the raw step count set as
     * progress.
     */
    private fun updateMaxProgress(data: Int?) {
        binding.crvStep.maxProgress = data!!
    }

    /**
     * Same figures as updateDistanceUnit, with the unit read from ldDistanceUnit and taken as 0,
     * kilometres, while it has no value.
     */
    private fun updateStepDisplay(bean: StepBean?) {
        val distanceUnit = viewModel.braceletInfo.ldDistanceUnit.value ?: 0
        val divider = if (distanceUnit == 0) 1000.0f else 1609.34f

        val stepNum = bean!!.stepNum
        val stepMileage = BigDecimal((bean.stepMileage / divider).toString())
            .setScale(1, RoundingMode.DOWN)
        val stepCalorie = bean.stepCalorie
        binding.crvStep.value = stepNum.toString()
        binding.crvStep.progress = bean.stepNum
        binding.crvStep.text =
            getString(
                if (distanceUnit == 0) R.string.str_km_and_kilocalorie else R.string.str_mi_and_kilocalorie,
                stepMileage,
                stepCalorie
            )
        binding.tvStepNum.text = stepNum.toString()
        binding.tvStepMileage.text = stepMileage.toString()
        binding.tvStepCalorie.text = stepCalorie.toString()
    }

    /**
     * A history result ends the pull-to-refresh and replaces the chart's whole list.
     */
    private fun updateStepList(list: List<StepBean>) {
        binding.refresh.finishRefresh()
        binding.stepChart.setList(list)
    }

    private fun setChartListener() {
        // Setup also ends any refresh still showing.
        binding.refresh.finishRefresh()

        binding.stepChart.setListener(object : StepChartView.StepChartListener {
            // Range changes are not shown by this fragment.
            override fun onRangeChanged(startDate: String?, endDate: String?) {

            }

            // A selected entry changes only the three labels; the ring keeps the realtime reading.
            override fun onStepSelected(data: StepBean?) {
                val distanceUnit = viewModel.braceletInfo.ldDistanceUnit.value ?: 0
                val divider = if (distanceUnit == 0) 1000.0f else 1609.34f

                if (data != null) {
                    val stepNum = data.stepNum
                    val stepMileage =
                        BigDecimal((data.stepMileage / divider).toString())
                            .setScale(1, RoundingMode.DOWN)
                    val stepCalorie = data.stepCalorie

                    binding.tvStepNum.text = stepNum.toString()
                    binding.tvStepMileage.text = stepMileage.toString()
                    binding.tvStepCalorie.text = stepCalorie.toString()
                } else {
                    // Clearing the selection returns the labels to the realtime reading, or dashes
                    // before any has arrived.
                    val value = viewModel.stepRealtime.value
                    if (value == null) {
                        binding.tvStepNum.text = " - "
                        binding.tvStepMileage.text = " - "
                        binding.tvStepCalorie.text = " - "
                    } else {
                        val stepNum = value.stepNum
                        val stepMileage =
                            BigDecimal((value.stepMileage / divider).toString())
                                .setScale(1, RoundingMode.DOWN)
                        val stepCalorie = value.stepCalorie

                        binding.tvStepNum.text = stepNum.toString()
                        binding.tvStepMileage.text = stepMileage.toString()
                        binding.tvStepCalorie.text = stepCalorie.toString()
                    }
                }
            }
        })
    }

}
