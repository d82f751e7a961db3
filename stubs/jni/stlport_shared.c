/* Stand-in for stlport_shared, the C++ runtime the voice engine was built with. The engine here is
   plain C and needs none of it; MainActivity loads this library before the engine. */
