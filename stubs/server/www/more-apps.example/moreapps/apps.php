{"FontView": [
  {"name": "Photo Frames", "logo": "https://more-apps.example/icons/a1.png", "package": "com.example.photoframes", "image": "https://more-apps.example/images/a1.png"},
  {"name": "Face Stickers", "logo": "https://more-apps.example/icons/a2.png", "package": "com.example.facestickers", "image": "https://more-apps.example/images/a2.png"},
  {"name": "Collage Maker", "logo": "https://more-apps.example/icons/a3.png", "package": "com.example.collagemaker", "image": "https://more-apps.example/images/a3.png"}
]}
